/*
 * Room wraps a native room object that it reaches through the long handle objPtr, and almost every
 * public method forwards that handle and its arguments to a matching private native method,
 * returning whatever comes back. Requests whose outcome arrives later take a listener, store it in
 * a field and only then make the native call. The public on* methods relay events to the stored
 * listener and do nothing when that field is null. Some listener fields are shared: enter and
 * acceptIncoming both fill AcceptIncoming, and the three history queries share GetHistory. A newer
 * request therefore replaces the listener of an older, still pending one. The instance owns the
 * native copy made in its constructor until dispose or finalization destroys it and resets the
 * handle to zero, while the nested RoomProperties, RoomSchedule, RoomParticipantProfile and
 * GenerationDiff are plain data holders with field-by-field equals.
 */
package com.mibevo.MibevoClient.Endpoint;

import com.mibevo.MibevoClient.Device.LocalCamera;
import com.mibevo.MibevoClient.Device.LocalMicrophone;
import com.mibevo.MibevoClient.Device.LocalMonitor;
import com.mibevo.MibevoClient.Device.LocalRenderer;
import com.mibevo.MibevoClient.Device.LocalSpeaker;
import com.mibevo.MibevoClient.Device.LocalWindowShare;
import com.mibevo.MibevoClient.Stats.RoomStats;

import java.util.ArrayList;

public class Room {

	/**
	 * Kinds of room; getType returns one of these from the native object.
	 */
	public enum RoomType{
		MIBEVO_ROOMTYPE_Unknown,
		MIBEVO_ROOMTYPE_Conversation,
		MIBEVO_ROOMTYPE_Topic,
		MIBEVO_ROOMTYPE_Scheduled,
	}

	/**
	 * Room lifecycle states, listed from creation through media enabling and disabling to exit.
	 */
	public enum RoomState{
		MIBEVO_ROOMSTATE_Creating,
		MIBEVO_ROOMSTATE_Created,
		MIBEVO_ROOMSTATE_Entering,
		MIBEVO_ROOMSTATE_Entered,
		MIBEVO_ROOMSTATE_MediaRouteAcquiring,
		MIBEVO_ROOMSTATE_MediaRouteAcquired,
		MIBEVO_ROOMSTATE_MediaEnabling,
		MIBEVO_ROOMSTATE_MediaEnabled,
		MIBEVO_ROOMSTATE_MediaDisabling,
		MIBEVO_ROOMSTATE_MediaDisabled,
		MIBEVO_ROOMSTATE_Exiting,
		MIBEVO_ROOMSTATE_Exited,
	}

	/**
	 * Outcome passed to ISetRoomProperties.onSetRoomPropertiesResult after a setRoomProperties
	 * request.
	 */
	public enum RoomSetPropertiesResult{
		MIBEVO_ROOMSETPROPERTIESRESULT_OK,
		MIBEVO_ROOMSETPROPERTIESRESULT_NoResponse,
		MIBEVO_ROOMSETPROPERTIESRESULT_Conflict,
		MIBEVO_ROOMSETPROPERTIESRESULT_Unauthorized,
		MIBEVO_ROOMSETPROPERTIESRESULT_NotAcceptable,
		MIBEVO_ROOMSETPROPERTIESRESULT_NotAllowed,
		MIBEVO_ROOMSETPROPERTIESRESULT_MiscLocalError,
		MIBEVO_ROOMSETPROPERTIESRESULT_MiscRemoteError,
	}

	/**
	 * Outcome passed to ISetFavorite.onSetFavoriteResult after setFavorite.
	 */
	public enum RoomSetFavoriteResult{
		MIBEVO_ROOMSETFAVORITERESULT_OK,
		MIBEVO_ROOMSETFAVORITERESULT_NoResponse,
		MIBEVO_ROOMSETFAVORITERESULT_Conflict,
		MIBEVO_ROOMSETFAVORITERESULT_Unauthorized,
		MIBEVO_ROOMSETFAVORITERESULT_NotAcceptable,
		MIBEVO_ROOMSETFAVORITERESULT_NotAllowed,
		MIBEVO_ROOMSETFAVORITERESULT_MiscLocalError,
		MIBEVO_ROOMSETFAVORITERESULT_MiscRemoteError,
	}

	/**
	 * Shared result code: both the history callbacks (onGetHistoryResults) and the message search
	 * callback (onMessageSearchResults) report with this enum.
	 */
	public enum RoomSearchResult{
		MIBEVO_ROOMSEARCHRESULT_OK,
		MIBEVO_ROOMSEARCHRESULT_NoRecords,
		MIBEVO_ROOMSEARCHRESULT_NoResponse,
		MIBEVO_ROOMSEARCHRESULT_Unauthorized,
		MIBEVO_ROOMSEARCHRESULT_MiscLocalError,
		MIBEVO_ROOMSEARCHRESULT_MiscRemoteError,
	}

	/**
	 * Per-capability setting held in each RoomParticipantProfile field (camera, chat, microphone,
	 * windowShare); equals compares these by identity.
	 */
	public enum RoomProfileControlMode{
		MIBEVO_ROOMPROFILECONTROLMODE_AlwaysOn,
		MIBEVO_ROOMPROFILECONTROLMODE_AlwaysOff,
		MIBEVO_ROOMPROFILECONTROLMODE_Default,
	}

	/**
	 * Reason handed to IEnableMedia.onMediaFailed when enabling media does not succeed.
	 */
	public enum RoomMediaFailReason{
		MIBEVO_ROOMMEDIAFAILREASON_Cancelled,
		MIBEVO_ROOMMEDIAFAILREASON_NoConference,
		MIBEVO_ROOMMEDIAFAILREASON_SignalingConnectionLost,
		MIBEVO_ROOMMEDIAFAILREASON_MediaConnectionLost,
		MIBEVO_ROOMMEDIAFAILREASON_NoResponse,
		MIBEVO_ROOMMEDIAFAILREASON_MiscLocalError,
		MIBEVO_ROOMMEDIAFAILREASON_MiscRemoteError,
	}

	/**
	 * Reason handed to IEnableMedia.onMediaDisabled, whether media was turned off by disableMedia
	 * or ended for another of these reasons.
	 */
	public enum RoomMediaDisableReason{
		MIBEVO_ROOMMEDIADISABLEREASON_Disabled,
		MIBEVO_ROOMMEDIADISABLEREASON_SignalingConnectionLost,
		MIBEVO_ROOMMEDIADISABLEREASON_MediaConnectionLost,
		MIBEVO_ROOMMEDIADISABLEREASON_Booted,
		MIBEVO_ROOMMEDIADISABLEREASON_SessionTerminated,
		MIBEVO_ROOMMEDIADISABLEREASON_ServerShuttingDown,
		MIBEVO_ROOMMEDIADISABLEREASON_ConferenceDestroyed,
		MIBEVO_ROOMMEDIADISABLEREASON_MiscLocalError,
		MIBEVO_ROOMMEDIADISABLEREASON_MiscRemoteError,
	}

	/**
	 * Outcome passed to IGetRoomProperties.onGetRoomPropertiesResult together with the fetched
	 * properties.
	 */
	public enum RoomGetPropertiesResult{
		MIBEVO_ROOMGETPROPERTIESRESULT_OK,
		MIBEVO_ROOMGETPROPERTIESRESULT_NoResponse,
		MIBEVO_ROOMGETPROPERTIESRESULT_Unauthorized,
		MIBEVO_ROOMGETPROPERTIESRESULT_MiscLocalError,
		MIBEVO_ROOMGETPROPERTIESRESULT_MiscRemoteError,
	}

	/**
	 * Reason handed to IAcceptIncoming.onExited when the room is left.
	 */
	public enum RoomExitReason{
		MIBEVO_ROOMEXITREASON_Left,
		MIBEVO_ROOMEXITREASON_ConnectionLost,
		MIBEVO_ROOMEXITREASON_SessionConnectionLost,
		MIBEVO_ROOMEXITREASON_MembershipConnectionLost,
		MIBEVO_ROOMEXITREASON_NoResponse,
		MIBEVO_ROOMEXITREASON_ProtocolViolation,
		MIBEVO_ROOMEXITREASON_Booted,
		MIBEVO_ROOMEXITREASON_ShuttingDown,
		MIBEVO_ROOMEXITREASON_MiscLocalError,
		MIBEVO_ROOMEXITREASON_MiscRemoteError,
	}

	/**
	 * Outcome handed to IAcceptIncoming.onEntered for both enter and acceptIncoming.
	 */
	public enum RoomEnterResult{
		MIBEVO_ROOMENTERRESULT_OK,
		MIBEVO_ROOMENTERRESULT_Cancelled,
		MIBEVO_ROOMENTERRESULT_NoResponse,
		MIBEVO_ROOMENTERRESULT_InvalidPassword,
		MIBEVO_ROOMENTERRESULT_UnknownRoom,
		MIBEVO_ROOMENTERRESULT_RoomFull,
		MIBEVO_ROOMENTERRESULT_NotMember,
		MIBEVO_ROOMENTERRESULT_Banned,
		MIBEVO_ROOMENTERRESULT_MiscLocalError,
		MIBEVO_ROOMENTERRESULT_MiscRemoteError,
	}

	/**
	 * Outcome passed to IDelete.onDeleteResult; delete itself returns nothing, so this is the only
	 * report of success or failure.
	 */
	public enum RoomDeleteResult{
		MIBEVO_ROOMDELETERESULT_OK,
		MIBEVO_ROOMDELETERESULT_NoResponse,
		MIBEVO_ROOMDELETERESULT_Unauthorized,
		MIBEVO_ROOMDELETERESULT_OutOfResources,
		MIBEVO_ROOMDELETERESULT_MiscError,
	}

    /**
     * getId and getType query the native object on every call and return that value, not the value
     * held in this field.
     */
    public String id;
	public RoomType type;
	/**
	 * Handle of the native room this instance owns; zero means no native object, which dispose
	 * restores so that a second dispose skips destructNative.
	 */
	private long objPtr = 0;

	/**
	 * Returns the raw handle; it reads zero once dispose has run, so a caller must not keep it
	 * past the life of this Room.
	 */
	public long GetObjectPtr(){
		return objPtr;
	}

    /**
     * The passed handle is not kept: constructCopyNative returns a separate native object whose
     * handle this instance stores and later releases in dispose.
     */
    public Room(long rPtr) {
        objPtr = constructCopyNative(rPtr);
    }

	/**
	 * Destroys the owned native object at most once; the zero check skips destruction when nothing
	 * is held, and zeroing afterwards makes every later native call receive a null handle.
	 */
	protected void dispose() {
		if (objPtr != 0)
			destructNative(objPtr);
		objPtr = 0;
	}

	/**
	 * Releases the native copy when the object is collected; the finally block makes
	 * super.finalize run even if dispose throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
		    super.finalize();
		}
	}

	/**
	 * Relays a resource update to the resource-manager listener; with no listener registered the
	 * event is dropped.
	 */
	public void onAvailableResourcesChanged(int cpuEncode, int cpuDecode, int bandwidthSend, int bandwidthReceive) {
		if (RegisterResourceManagerEventListener != null) {
		    RegisterResourceManagerEventListener.onAvailableResourcesChanged(cpuEncode, cpuDecode, bandwidthSend, bandwidthReceive);
		}
	}
	/**
	 * Set by registerResourceManagerEventListener and receives both resource events; each
	 * registration replaces the previous listener.
	 */
	private IRegisterResourceManagerEventListener RegisterResourceManagerEventListener;
	public interface IRegisterResourceManagerEventListener {
		void onAvailableResourcesChanged(int cpuEncode, int cpuDecode, int bandwidthSend, int bandwidthReceive);
		void onMaxRemoteSourcesChanged(int maxRemoteSources);
	}

	/**
	 * Delivers the asynchronous outcome of delete to the listener that call stored.
	 */
	public void onDeleteResult(RoomDeleteResult result) {
		if (Delete != null) {
		    Delete.onDeleteResult(result);
		}
	}
	/**
	 * Filled by delete just before the native request, so the result finds it when it arrives.
	 */
	private IDelete Delete;
	public interface IDelete {
		void onDeleteResult(RoomDeleteResult result);
	}

	/**
	 * Relays to the participant listener declared further down, set by
	 * registerParticipantEventListener.
	 */
	public void onDynamicParticipantChanged(ArrayList<Participant> selectedParticipants) {
		if (RegisterParticipantEventListener != null) {
		    RegisterParticipantEventListener.onDynamicParticipantChanged(selectedParticipants);
		}
	}

	/**
	 * Reports entering to AcceptIncoming, which either enter or acceptIncoming set, whichever ran
	 * last.
	 */
	public void onEntered(RoomEnterResult result) {
		if (AcceptIncoming != null) {
		    AcceptIncoming.onEntered(result);
		}
	}

	/**
	 * Exit notices use the same AcceptIncoming listener as onEntered, so one object sees the whole
	 * enter-to-exit span.
	 */
	public void onExited(RoomExitReason reason) {
		if (AcceptIncoming != null) {
		    AcceptIncoming.onExited(reason);
		}
	}

	/**
	 * Forwards history records, the reported history size and the result code to whichever history
	 * request stored GetHistory most recently.
	 */
	public void onGetHistoryResults(ArrayList<ChatMessage> records, long historySize, RoomSearchResult result) {
		if (GetHistory != null) {
		    GetHistory.onGetHistoryResults(records, historySize, result);
		}
	}
	/**
	 * Shared by getHistory, getHistoryById and getHistoryByTime; starting a second query before
	 * the first answers sends both answers to the second listener.
	 */
	private IGetHistory GetHistory;
	public interface IGetHistory {
		void onGetHistoryResults(ArrayList<ChatMessage> records, long historySize, RoomSearchResult result);
	}

	/**
	 * Hands the fetched properties and result code to the listener stored by getRoomProperties.
	 */
	public void onGetRoomPropertiesResult(RoomGetPropertiesResult result, RoomProperties roomProperties) {
		if (GetRoomProperties != null) {
		    GetRoomProperties.onGetRoomPropertiesResult(result, roomProperties);
		}
	}
	/**
	 * Replaced on every getRoomProperties call.
	 */
	private IGetRoomProperties GetRoomProperties;
	public interface IGetRoomProperties {
		void onGetRoomPropertiesResult(RoomGetPropertiesResult result, RoomProperties roomProperties);
	}

	/**
	 * Passes the loudest participant and whether it is audio-only to the participant listener.
	 */
	public void onLoudestParticipantChanged(Participant participant, boolean isAudioOnly) {
		if (RegisterParticipantEventListener != null) {
		    RegisterParticipantEventListener.onLoudestParticipantChanged(participant, isAudioOnly);
		}
	}

	/**
	 * Second event of the resource-manager listener; dropped when no listener is registered.
	 */
	public void onMaxRemoteSourcesChanged(int maxRemoteSources) {
		if (RegisterResourceManagerEventListener != null) {
		    RegisterResourceManagerEventListener.onMaxRemoteSourcesChanged(maxRemoteSources);
		}
	}

	/**
	 * Disable notices go to the listener stored by enableMedia, since disableMedia takes no
	 * listener of its own.
	 */
	public void onMediaDisabled(RoomMediaDisableReason reason) {
		if (EnableMedia != null) {
		    EnableMedia.onMediaDisabled(reason);
		}
	}

	/**
	 * Success notice for the media request started by enableMedia.
	 */
	public void onMediaEnabled() {
		if (EnableMedia != null) {
		    EnableMedia.onMediaEnabled();
		}
	}

	/**
	 * Failure notice for enableMedia, carrying one RoomMediaFailReason.
	 */
	public void onMediaFailed(RoomMediaFailReason reason) {
		if (EnableMedia != null) {
		    EnableMedia.onMediaFailed(reason);
		}
	}
	/**
	 * Receives all three media events; set only by enableMedia, each call replacing the last.
	 */
	private IEnableMedia EnableMedia;
	public interface IEnableMedia {
		void onMediaDisabled(RoomMediaDisableReason reason);
		void onMediaEnabled();
		void onMediaFailed(RoomMediaFailReason reason);
	}

	/**
	 * Completion notice for acquireMediaRoute; no failure callback exists in this interface.
	 */
	public void onMediaRouteAcquired() {
		if (AcquireMediaRoute != null) {
		    AcquireMediaRoute.onMediaRouteAcquired();
		}
	}
	/**
	 * Set by acquireMediaRoute before its native call.
	 */
	private IAcquireMediaRoute AcquireMediaRoute;
	public interface IAcquireMediaRoute {
		void onMediaRouteAcquired();
	}

	/**
	 * Message events below all go to the listener stored by registerMessageEventListener.
	 */
	public void onMessageAcknowledged(ChatMessage chatMessage) {
		if (RegisterMessageEventListener != null) {
		    RegisterMessageEventListener.onMessageAcknowledged(chatMessage);
		}
	}

	/**
	 * Reports that a participant read the message with the given id.
	 */
	public void onMessageRead(Participant participant, long messageId) {
		if (RegisterMessageEventListener != null) {
		    RegisterMessageEventListener.onMessageRead(participant, messageId);
		}
	}

	/**
	 * Delivers an incoming chat message together with its sender.
	 */
	public void onMessageReceived(Participant participant, ChatMessage chatMessage) {
		if (RegisterMessageEventListener != null) {
		    RegisterMessageEventListener.onMessageReceived(participant, chatMessage);
		}
	}

	/**
	 * Returns the search text with the matching records so the listener can match answers to
	 * queries when one listener serves several searches.
	 */
	public void onMessageSearchResults(String searchText, ArrayList<ChatMessage> records, RoomSearchResult result) {
		if (MessageSearch != null) {
		    MessageSearch.onMessageSearchResults(searchText, records, result);
		}
	}
	/**
	 * Replaced on each messageSearch call.
	 */
	private IMessageSearch MessageSearch;
	public interface IMessageSearch {
		void onMessageSearchResults(String searchText, ArrayList<ChatMessage> records, RoomSearchResult result);
	}

	/**
	 * Relays a typing indication from a participant.
	 */
	public void onMessageTypingIndication(Participant participant, ChatMessage.ChatMessageTypingIndication typingIndication) {
		if (RegisterMessageEventListener != null) {
		    RegisterMessageEventListener.onMessageTypingIndication(participant, typingIndication);
		}
	}

	/**
	 * Join notice for the participant listener.
	 */
	public void onParticipantJoined(Participant participant) {
		if (RegisterParticipantEventListener != null) {
		    RegisterParticipantEventListener.onParticipantJoined(participant);
		}
	}

	/**
	 * Leave notice for the participant listener.
	 */
	public void onParticipantLeft(Participant participant) {
		if (RegisterParticipantEventListener != null) {
		    RegisterParticipantEventListener.onParticipantLeft(participant);
		}
	}

	/**
	 * Pushes changed properties to the listener stored by registerRoomPropertiesEventListener.
	 */
	public void onRoomPropertiesChanged(RoomProperties roomProperties) {
		if (RegisterRoomPropertiesEventListener != null) {
		    RegisterRoomPropertiesEventListener.onRoomPropertiesChanged(roomProperties);
		}
	}

	/**
	 * Reports the requested favorite flag and its result to the listener stored by setFavorite.
	 */
	public void onSetFavoriteResult(boolean isFavorite, RoomSetFavoriteResult result) {
		if (SetFavorite != null) {
		    SetFavorite.onSetFavoriteResult(isFavorite, result);
		}
	}
	/**
	 * Set by setFavorite; that method returns nothing, so this callback is the only outcome.
	 */
	private ISetFavorite SetFavorite;
	public interface ISetFavorite {
		void onSetFavoriteResult(boolean isFavorite, RoomSetFavoriteResult result);
	}

	/**
	 * Delivers the result of setRoomProperties to its stored listener.
	 */
	public void onSetRoomPropertiesResult(RoomSetPropertiesResult result) {
		if (SetRoomProperties != null) {
		    SetRoomProperties.onSetRoomPropertiesResult(result);
		}
	}
	private ISetRoomProperties SetRoomProperties;
	public interface ISetRoomProperties {
		void onSetRoomPropertiesResult(RoomSetPropertiesResult result);
	}

	/**
	 * Relays a subject change to the subject listener.
	 */
	public void onSetSubject(String subject) {
		if (RegisterSubjectEventListener != null) {
		    RegisterSubjectEventListener.onSetSubject(subject);
		}
	}

	/**
	 * Relays the recorder-present flag to the listener stored by
	 * registerRecorderInCallEventListener.
	 */
	public void recorderInCall(boolean recorderInCall) {
		if (RegisterRecorderInCallEventListener != null) {
		    RegisterRecorderInCallEventListener.recorderInCall(recorderInCall);
		}
	}

	/**
	 * Stores the listener first so that onEntered or onExited, if triggered by the native call,
	 * already find it; the boolean is the native call's return value.
	 */
	public boolean acceptIncoming(IAcceptIncoming AcceptIncoming) {
		this.AcceptIncoming = AcceptIncoming;
		return acceptIncomingNative(objPtr);
	}
	/**
	 * Shared with enter; whichever of the two ran last decides who hears onEntered and onExited.
	 */
	private IAcceptIncoming AcceptIncoming;
	public interface IAcceptIncoming {
		void onEntered(RoomEnterResult result);
		void onExited(RoomExitReason reason);
	}
	private native boolean acceptIncomingNative(long objPtr);

	/**
	 * Stores the listener before the native request so onMediaRouteAcquired can reach it.
	 */
	public boolean acquireMediaRoute(IAcquireMediaRoute AcquireMediaRoute) {
		this.AcquireMediaRoute = AcquireMediaRoute;
		return acquireMediaRouteNative(objPtr);
	}
	private native boolean acquireMediaRouteNative(long objPtr);

	/**
	 * Each add and remove device method passes the handle, device object and flags straight
	 * through; Java keeps no record of selected devices, and getSelectedLocal* asks native code
	 * for them.
	 */
	public void addLocalCamera(LocalCamera localCamera, boolean removeOthers) {
		addLocalCameraNative(objPtr, localCamera, removeOthers);
	}
	private native void addLocalCameraNative(long objPtr, LocalCamera localCamera, boolean removeOthers);

	/**
	 * isAES is forwarded unchanged alongside removeOthers.
	 */
	public void addLocalMicrophone(LocalMicrophone localMicrophone, boolean removeOthers, boolean isAES) {
		addLocalMicrophoneNative(objPtr, localMicrophone, removeOthers, isAES);
	}
	private native void addLocalMicrophoneNative(long objPtr, LocalMicrophone localMicrophone, boolean removeOthers, boolean isAES);

	public void addLocalMonitor(LocalMonitor localMonitor, boolean removeOthers) {
		addLocalMonitorNative(objPtr, localMonitor, removeOthers);
	}
	private native void addLocalMonitorNative(long objPtr, LocalMonitor localMonitor, boolean removeOthers);

	public void addLocalRenderer(LocalRenderer localRenderer, boolean removeOthers) {
		addLocalRendererNative(objPtr, localRenderer, removeOthers);
	}
	private native void addLocalRendererNative(long objPtr, LocalRenderer localRenderer, boolean removeOthers);

	/**
	 * Same pass-through as the microphone variant, including the isAES flag.
	 */
	public void addLocalSpeaker(LocalSpeaker localSpeaker, boolean removeOthers, boolean isAES) {
		addLocalSpeakerNative(objPtr, localSpeaker, removeOthers, isAES);
	}
	private native void addLocalSpeakerNative(long objPtr, LocalSpeaker localSpeaker, boolean removeOthers, boolean isAES);

	public void addLocalWindowShare(LocalWindowShare localWindowShare, boolean removeOthers) {
		addLocalWindowShareNative(objPtr, localWindowShare, removeOthers);
	}
	private native void addLocalWindowShareNative(long objPtr, LocalWindowShare localWindowShare, boolean removeOthers);

	/**
	 * Returns nothing; the outcome arrives only through onDeleteResult, so the listener is stored
	 * before the native call.
	 */
	public void delete(IDelete Delete) {
		this.Delete = Delete;
		deleteNative(objPtr);
	}
	private native void deleteNative(long objPtr);

	/**
	 * Takes no listener; resulting disable notices reach the IEnableMedia stored earlier by
	 * enableMedia.
	 */
	public boolean disableMedia() {
		return disableMediaNative(objPtr);
	}
	private native boolean disableMediaNative(long objPtr);

	/**
	 * Stores the listener that will receive enable, fail and later disable notices, then starts
	 * the native request.
	 */
	public boolean enableMedia(IEnableMedia EnableMedia) {
		this.EnableMedia = EnableMedia;
		return enableMediaNative(objPtr);
	}
	private native boolean enableMediaNative(long objPtr);

	/**
	 * Same listener slot as acceptIncoming; the boolean is the native return value, with the
	 * outcome following through onEntered.
	 */
	public boolean enter(IAcceptIncoming AcceptIncoming) {
		this.AcceptIncoming = AcceptIncoming;
		return enterNative(objPtr);
	}
	private native boolean enterNative(long objPtr);

	/**
	 * Requests numMessages recent messages; results arrive through onGetHistoryResults.
	 */
	public boolean getHistory(int numMessages, IGetHistory GetHistory) {
		this.GetHistory = GetHistory;
		return getHistoryNative(objPtr, numMessages);
	}
	private native boolean getHistoryNative(long objPtr, int numMessages);

	/**
	 * Requests messages around messageId, numMessagesBefore before and numMessagesAfter after it,
	 * reusing the shared GetHistory slot.
	 */
	public boolean getHistoryById(long messageId, int numMessagesBefore, int numMessagesAfter, IGetHistory GetHistory) {
		this.GetHistory = GetHistory;
		return getHistoryByIdNative(objPtr, messageId, numMessagesBefore, numMessagesAfter);
	}
	private native boolean getHistoryByIdNative(long objPtr, long messageId, int numMessagesBefore, int numMessagesAfter);

	/**
	 * Like getHistoryById but anchored at the given time value.
	 */
	public boolean getHistoryByTime(long time, int numMessagesBefore, int numMessagesAfter, IGetHistory GetHistory) {
		this.GetHistory = GetHistory;
		return getHistoryByTimeNative(objPtr, time, numMessagesBefore, numMessagesAfter);
	}
	private native boolean getHistoryByTimeNative(long objPtr, long time, int numMessagesBefore, int numMessagesAfter);

	/**
	 * Reads the id from the native object on each call.
	 */
	public String getId() {
		return getIdNative(objPtr);
	}
	private native String getIdNative(long objPtr);

	/**
	 * Stores the listener, then asks native code for the properties; the answer comes through
	 * onGetRoomPropertiesResult.
	 */
	public boolean getRoomProperties(IGetRoomProperties GetRoomProperties) {
		this.GetRoomProperties = GetRoomProperties;
		return getRoomPropertiesNative(objPtr);
	}
	private native boolean getRoomPropertiesNative(long objPtr);

	/**
	 * The caller supplies the list and native code fills it, so the result comes back through the
	 * argument rather than a return value.
	 */
	public void getSelectedLocalCameras(ArrayList<LocalCamera> cameras) {
		getSelectedLocalCamerasNative(objPtr, cameras);
	}
	private native void getSelectedLocalCamerasNative(long objPtr, ArrayList<LocalCamera> cameras);

	public void getSelectedLocalMicrophones(ArrayList<LocalMicrophone> mics) {
		getSelectedLocalMicrophonesNative(objPtr, mics);
	}
	private native void getSelectedLocalMicrophonesNative(long objPtr, ArrayList<LocalMicrophone> mics);

	public void getSelectedLocalMonitors(ArrayList<LocalMonitor> monitors) {
		getSelectedLocalMonitorsNative(objPtr, monitors);
	}
	private native void getSelectedLocalMonitorsNative(long objPtr, ArrayList<LocalMonitor> monitors);

	public void getSelectedLocalRenderers(ArrayList<LocalRenderer> renderers) {
		getSelectedLocalRenderersNative(objPtr, renderers);
	}
	private native void getSelectedLocalRenderersNative(long objPtr, ArrayList<LocalRenderer> renderers);

	public void getSelectedLocalSpeakers(ArrayList<LocalSpeaker> speakers) {
		getSelectedLocalSpeakersNative(objPtr, speakers);
	}
	private native void getSelectedLocalSpeakersNative(long objPtr, ArrayList<LocalSpeaker> speakers);

	public void getSelectedLocalWindowShares(ArrayList<LocalWindowShare> windowShares) {
		getSelectedLocalWindowSharesNative(objPtr, windowShares);
	}
	private native void getSelectedLocalWindowSharesNative(long objPtr, ArrayList<LocalWindowShare> windowShares);

	/**
	 * Fills the supplied RoomStats object; the boolean is the native return value.
	 */
	public boolean getStats(RoomStats stats) {
		return getStatsNative(objPtr, stats);
	}
	private native boolean getStatsNative(long objPtr, RoomStats stats);

	public RoomType getType() {
		return getTypeNative(objPtr);
	}
	private native RoomType getTypeNative(long objPtr);

	public User getUser() {
		return getUserNative(objPtr);
	}
	private native User getUserNative(long objPtr);

	public void hideStatisticsDialog() {
		hideStatisticsDialogNative(objPtr);
	}
	private native void hideStatisticsDialogNative(long objPtr);

	/**
	 * Invites one user by id with a message.
	 */
	public boolean invite(String userId, String message) {
		return inviteNative(objPtr, userId, message);
	}
	private native boolean inviteNative(long objPtr, String userId, String message);

	/**
	 * Invites with a single message and no user list.
	 */
	public boolean inviteAll(String message) {
		return inviteAllNative(objPtr, message);
	}
	private native boolean inviteAllNative(long objPtr, String message);

	/**
	 * Invites every user id in the list with the same message.
	 */
	public boolean inviteN(ArrayList<String> userIds, String message) {
		return inviteNNative(objPtr, userIds, message);
	}
	private native boolean inviteNNative(long objPtr, ArrayList<String> userIds, String message);

	public boolean leave() {
		return leaveNative(objPtr);
	}
	private native boolean leaveNative(long objPtr);

	/**
	 * index and pageSize are forwarded unchanged for paging through matches; results come back
	 * through onMessageSearchResults with the search text.
	 */
	public boolean messageSearch(String searchText, int index, int pageSize, IMessageSearch MessageSearch) {
		this.MessageSearch = MessageSearch;
		return messageSearchNative(objPtr, searchText, index, pageSize);
	}
	private native boolean messageSearchNative(long objPtr, String searchText, int index, int pageSize);

	/**
	 * Stores the listener before native registration so events arriving right after it already
	 * find a target.
	 */
	public boolean registerMessageEventListener(IRegisterMessageEventListener listener) {
		RegisterMessageEventListener = listener;
		return registerMessageEventListenerNative(objPtr);
	}
	private IRegisterMessageEventListener RegisterMessageEventListener;
	public interface IRegisterMessageEventListener {
		void onMessageAcknowledged(ChatMessage chatMessage);
		void onMessageRead(Participant participant, long messageId);
		void onMessageReceived(Participant participant, ChatMessage chatMessage);
		void onMessageTypingIndication(Participant participant, ChatMessage.ChatMessageTypingIndication typingIndication);
	}
	private native boolean registerMessageEventListenerNative(long objPtr);

	/**
	 * Stores the participant listener that receives join, leave, loudest and dynamic-selection
	 * events.
	 */
	public boolean registerParticipantEventListener(IRegisterParticipantEventListener listener) {
		RegisterParticipantEventListener = listener;
		return registerParticipantEventListenerNative(objPtr);
	}
	private IRegisterParticipantEventListener RegisterParticipantEventListener;
	public interface IRegisterParticipantEventListener {
		void onDynamicParticipantChanged(ArrayList<Participant> selectedParticipants);
		void onLoudestParticipantChanged(Participant participant, boolean isAudioOnly);
		void onParticipantJoined(Participant participant);
		void onParticipantLeft(Participant participant);
	}
	private native boolean registerParticipantEventListenerNative(long objPtr);

	/**
	 * Stores the listener for recorderInCall notices.
	 */
	public boolean registerRecorderInCallEventListener(IRegisterRecorderInCallEventListener listener) {
		RegisterRecorderInCallEventListener = listener;
		return registerRecorderInCallEventListenerNative(objPtr);
	}
	private IRegisterRecorderInCallEventListener RegisterRecorderInCallEventListener;
	public interface IRegisterRecorderInCallEventListener {
		void recorderInCall(boolean recorderInCall);
	}
	private native boolean registerRecorderInCallEventListenerNative(long objPtr);

	/**
	 * Stores the listener for both resource events, then registers natively.
	 */
	public boolean registerResourceManagerEventListener(IRegisterResourceManagerEventListener listener) {
		RegisterResourceManagerEventListener = listener;
		return registerResourceManagerEventListenerNative(objPtr);
	}
	private native boolean registerResourceManagerEventListenerNative(long objPtr);

	/**
	 * Stores the listener for onRoomPropertiesChanged.
	 */
	public boolean registerRoomPropertiesEventListener(IRegisterRoomPropertiesEventListener listener) {
		RegisterRoomPropertiesEventListener = listener;
		return registerRoomPropertiesEventListenerNative(objPtr);
	}
	private IRegisterRoomPropertiesEventListener RegisterRoomPropertiesEventListener;
	public interface IRegisterRoomPropertiesEventListener {
		void onRoomPropertiesChanged(RoomProperties roomProperties);
	}
	private native boolean registerRoomPropertiesEventListenerNative(long objPtr);

	/**
	 * Stores the listener for onSetSubject.
	 */
	public boolean registerSubjectEventListener(IRegisterSubjectEventListener listener) {
		RegisterSubjectEventListener = listener;
		return registerSubjectEventListenerNative(objPtr);
	}
	private IRegisterSubjectEventListener RegisterSubjectEventListener;
	public interface IRegisterSubjectEventListener {
		void onSetSubject(String subject);
	}
	private native boolean registerSubjectEventListenerNative(long objPtr);

	/**
	 * Takes no listener, unlike acceptIncoming.
	 */
	public boolean rejectIncoming() {
		return rejectIncomingNative(objPtr);
	}
	private native boolean rejectIncomingNative(long objPtr);

	public void removeLocalCamera(LocalCamera localCamera) {
		removeLocalCameraNative(objPtr, localCamera);
	}
	private native void removeLocalCameraNative(long objPtr, LocalCamera localCamera);

	public void removeLocalMicrophone(LocalMicrophone localMicrophone) {
		removeLocalMicrophoneNative(objPtr, localMicrophone);
	}
	private native void removeLocalMicrophoneNative(long objPtr, LocalMicrophone localMicrophone);

	public void removeLocalMonitor(LocalMonitor localMonitor) {
		removeLocalMonitorNative(objPtr, localMonitor);
	}
	private native void removeLocalMonitorNative(long objPtr, LocalMonitor localMonitor);

	public void removeLocalRenderer(LocalRenderer localRenderer) {
		removeLocalRendererNative(objPtr, localRenderer);
	}
	private native void removeLocalRendererNative(long objPtr, LocalRenderer localRenderer);

	public void removeLocalSpeaker(LocalSpeaker localSpeaker) {
		removeLocalSpeakerNative(objPtr, localSpeaker);
	}
	private native void removeLocalSpeakerNative(long objPtr, LocalSpeaker localSpeaker);

	public void removeLocalWindowShare(LocalWindowShare localWindowShare) {
		removeLocalWindowShareNative(objPtr, localWindowShare);
	}
	private native void removeLocalWindowShareNative(long objPtr, LocalWindowShare localWindowShare);

	public boolean sendMessage(String message) {
		return sendMessageNative(objPtr, message);
	}
	private native boolean sendMessageNative(long objPtr, String message);

	public boolean sendMessageAcknowledged(long messageId) {
		return sendMessageAcknowledgedNative(objPtr, messageId);
	}
	private native boolean sendMessageAcknowledgedNative(long objPtr, long messageId);

	public boolean sendMessageTypingIndication(ChatMessage.ChatMessageTypingIndication typingIndication) {
		return sendMessageTypingIndicationNative(objPtr, typingIndication);
	}
	private native boolean sendMessageTypingIndicationNative(long objPtr, ChatMessage.ChatMessageTypingIndication typingIndication);

	/**
	 * Forwards the generation number, rectangle and frameInterval unchanged.
	 */
	public boolean setDynamicGenerationPosition(int generation, int x, int y, int width, int height, long frameInterval) {
		return setDynamicGenerationPositionNative(objPtr, generation, x, y, width, height, frameInterval);
	}
	private native boolean setDynamicGenerationPositionNative(long objPtr, int generation, int x, int y, int width, int height, long frameInterval);

	public boolean setDynamicLocalRenderer(LocalRenderer renderer) {
		return setDynamicLocalRendererNative(objPtr, renderer);
	}
	private native boolean setDynamicLocalRendererNative(long objPtr, LocalRenderer renderer);

	/**
	 * Stores the listener, then sends the request; returns nothing, so the result is seen only in
	 * onSetFavoriteResult.
	 */
	public void setFavorite(boolean isFavorite, ISetFavorite SetFavorite) {
		this.SetFavorite = SetFavorite;
		setFavoriteNative(objPtr, isFavorite);
	}
	private native void setFavoriteNative(long objPtr, boolean isFavorite);

	public boolean setMaxAudioSources(int count) {
		return setMaxAudioSourcesNative(objPtr, count);
	}
	private native boolean setMaxAudioSourcesNative(long objPtr, int count);

	public void setMaxBitRate(int bitRate) {
		setMaxBitRateNative(objPtr, bitRate);
	}
	private native void setMaxBitRateNative(long objPtr, int bitRate);

	public boolean setMaxVideoSources(int count) {
		return setMaxVideoSourcesNative(objPtr, count);
	}
	private native boolean setMaxVideoSourcesNative(long objPtr, int count);

	/**
	 * Stores the listener before sending the properties; the outcome arrives through
	 * onSetRoomPropertiesResult.
	 */
	public boolean setRoomProperties(RoomProperties roomProperties, ISetRoomProperties SetRoomProperties) {
		this.SetRoomProperties = SetRoomProperties;
		return setRoomPropertiesNative(objPtr, roomProperties);
	}
	private native boolean setRoomPropertiesNative(long objPtr, RoomProperties roomProperties);

	public boolean setSubject(String subject) {
		return setSubjectNative(objPtr, subject);
	}
	private native boolean setSubjectNative(long objPtr, String subject);

	public void showStatisticsDialog() {
		showStatisticsDialogNative(objPtr);
	}
	private native void showStatisticsDialogNative(long objPtr);

	/**
	 * The unregister methods only call native code; the stored Java listener fields keep their
	 * last value.
	 */
	public boolean unregisterMessageEventListener() {
		return unregisterMessageEventListenerNative(objPtr);
	}
	private native boolean unregisterMessageEventListenerNative(long objPtr);

	public boolean unregisterParticipantEventListener() {
		return unregisterParticipantEventListenerNative(objPtr);
	}
	private native boolean unregisterParticipantEventListenerNative(long objPtr);

	public boolean unregisterRecorderInCallEventListener() {
		return unregisterRecorderInCallEventListenerNative(objPtr);
	}
	private native boolean unregisterRecorderInCallEventListenerNative(long objPtr);

	public boolean unregisterResourceManagerEventListener() {
		return unregisterResourceManagerEventListenerNative(objPtr);
	}
	private native boolean unregisterResourceManagerEventListenerNative(long objPtr);

	public boolean unregisterRoomPropertiesEventListener() {
		return unregisterRoomPropertiesEventListenerNative(objPtr);
	}
	private native boolean unregisterRoomPropertiesEventListenerNative(long objPtr);

	public boolean unregisterSubjectEventListener() {
		return unregisterSubjectEventListenerNative(objPtr);
	}
	private native boolean unregisterSubjectEventListenerNative(long objPtr);

	//***** ROOM PROPERTIES *****//
	public class RoomProperties{

		/**
		 * Inner, non-static class: creating one needs an enclosing RoomProperties instance, which
		 * itself needs a Room, as in room.new RoomProperties().
		 */
		public class RoomSchedule{
			    public String byDay;
			    public String byMonth;
			    public String byMonthDay;
			    public String bySetPos;
			    public String byWeekNum;
			    public String byYearDay;
			    public String count;
			    public String duration;
			    public String endTime;
			    public String eventId;
			    public String frequency;
			    public String interval;
			    public String startTime;
			    public String until;
				public String weekStartDay;

				/**
				 * Compares all fifteen string fields with String.equals and stops at the first
				 * mismatch; two schedules differing only in until pass every earlier check and
				 * return false there.
				 */
				public boolean equals(Object o) {
					if (!(o instanceof RoomSchedule)) return false;
					RoomSchedule schedule = (RoomSchedule)o;
					if (!byDay.equals(schedule.byDay)) return false;
					if (!byMonth.equals(schedule.byMonth)) return false;
					if (!byMonthDay.equals(schedule.byMonthDay)) return false;
					if (!bySetPos.equals(schedule.bySetPos)) return false;
					if (!byWeekNum.equals(schedule.byWeekNum)) return false;
					if (!byYearDay.equals(schedule.byYearDay)) return false;
					if (!count.equals(schedule.count)) return false;
					if (!duration.equals(schedule.duration)) return false;
					if (!endTime.equals(schedule.endTime)) return false;
					if (!eventId.equals(schedule.eventId)) return false;
					if (!frequency.equals(schedule.frequency)) return false;
					if (!interval.equals(schedule.interval)) return false;
					if (!startTime.equals(schedule.startTime)) return false;
					if (!until.equals(schedule.until)) return false;
					if (!weekStartDay.equals(schedule.weekStartDay)) return false;
					return true;
				}
		}

		/**
		 * Inner class holding one user's settings; needs an enclosing RoomProperties instance to
		 * be created.
		 */
		public class RoomParticipantProfile{
			    public RoomProfileControlMode camera;
				public RoomProfileControlMode chat;
				public RoomProfileControlMode microphone;
				public String userId;
			    public RoomProfileControlMode windowShare;

			    /**
			     * The four mode fields are compared with !=, which works because each enum
			     * constant is a single instance; userId uses String.equals.
			     */
			    public boolean equals(Object o) {
					if (!(o instanceof RoomParticipantProfile)) return false;
					RoomParticipantProfile profile = (RoomParticipantProfile)o;
					if (camera != profile.camera) return false;
					if (chat != profile.chat) return false;
					if (microphone != profile.microphone) return false;
					if (!userId.equals(profile.userId)) return false;
					if (windowShare != profile.windowShare) return false;
					return true;
			    }
		}

		/**
		 * Fields are public and compared one by one in equals below.
		 */
		public ArrayList<String> administrators;
		public long creationTime;
	    public RoomParticipantProfile defaultProfile;
	    public String description;
	    public boolean hasPassword;
	    public boolean isLoggingEnabled;
		public boolean isMembersOnly;
	    public boolean isModerated;
		public boolean isPasswordProtected;
		public boolean isPublic;
		public String language;
	    public int maxParticipants;
		public ArrayList<String> members;
		public ArrayList<String> moderators;
	    public String name;
	    public ArrayList<String> outcasts;
	    public ArrayList<String> owners;
	    public ArrayList<RoomParticipantProfile> participantProfiles;
	    public String password;
		public RoomSchedule schedule;

	    /**
	     * Lists are compared with ArrayList.equals, which requires the same elements in the same
	     * order, so members [a, b] and [b, a] are unequal; participantProfiles compares
	     * element-wise through RoomParticipantProfile.equals, and defaultProfile and schedule
	     * through their own equals.
	     */
	    public boolean equals(Object o) {
			if (!(o instanceof RoomProperties)) return false;
			RoomProperties props = (RoomProperties)o;
			if (!administrators.equals(props.administrators)) return false;
			if (creationTime != props.creationTime) return false;
			if (!defaultProfile.equals(props.defaultProfile)) return false;
			if (!description.equals(props.description)) return false;
			if (hasPassword != props.hasPassword) return false;
			if (isLoggingEnabled != props.isLoggingEnabled) return false;
			if (isMembersOnly != props.isMembersOnly) return false;
			if (isModerated != props.isModerated) return false;
			if (isPasswordProtected != props.isPasswordProtected) return false;
			if (isPublic != props.isPublic) return false;
			if (!language.equals(props.language)) return false;
			if (maxParticipants != props.maxParticipants) return false;
			if (!members.equals(props.members)) return false;
			if (!moderators.equals(props.moderators)) return false;
			if (!name.equals(props.name)) return false;
			if (!outcasts.equals(props.outcasts)) return false;
			if (!owners.equals(props.owners)) return false;
			if (!participantProfiles.equals(props.participantProfiles)) return false;
			if (!password.equals(props.password)) return false;
			if (!schedule.equals(props.schedule)) return false;
			return true;
	    }
	}
	//***** END ROOM PROPERTIES *****//

	//***** GENERATION DIFF *****//
	public class GenerationDiff {
		/**
		 * Inner class of Room; both indexes are ints compared directly in equals.
		 */
		public int newIndex;
		public int oldIndex;
		public Participant participant;

		/**
		 * Index fields compare by value; participant is compared through Participant.equals.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof GenerationDiff)) return false;
			GenerationDiff g = (GenerationDiff)o;
			if (newIndex != g.newIndex) return false;
			if (oldIndex != g.oldIndex) return false;
			if (!participant.equals(g.participant)) return false;
			return true;
		}
	}
	//***** END GENERATION DIFF *****//

	private native void destructNative(long objPtr);
	/**
	 * Returns the handle of a new native object built from RoomPtr; the constructor stores it in
	 * objPtr.
	 */
	private native long constructCopyNative(long RoomPtr);
}
