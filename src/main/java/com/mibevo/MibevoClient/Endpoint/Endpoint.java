/*
 * Wraps one native endpoint object behind a long handle and exposes its device, view, logging,
 * network and listener operations to Java. The operation methods forward objPtr to a matching
 * private native method and return its result unchanged, so the handle set by a constructor has to
 * stay valid until dispose clears it. Events travel the other way: a register method stores a
 * listener in a single per-kind field and then asks the native side to register, and the public
 * on-methods forward each event to that field when it is set. Cleanup goes through dispose, which
 * finalize also calls, and zeroing the handle turns a second dispose into a no-op.
 */
package com.mibevo.MibevoClient.Endpoint;

import com.mibevo.MibevoClient.Device.AudioFrame;
import com.mibevo.MibevoClient.Device.Device;
import com.mibevo.MibevoClient.Device.LocalCamera;
import com.mibevo.MibevoClient.Device.LocalMicrophone;
import com.mibevo.MibevoClient.Device.LocalMonitor;
import com.mibevo.MibevoClient.Device.LocalRenderer;
import com.mibevo.MibevoClient.Device.LocalSpeaker;
import com.mibevo.MibevoClient.Device.LocalWindowShare;
import com.mibevo.MibevoClient.Device.RemoteCamera;
import com.mibevo.MibevoClient.Device.RemoteMicrophone;
import com.mibevo.MibevoClient.Device.RemoteRenderer;
import com.mibevo.MibevoClient.Device.RemoteSpeaker;
import com.mibevo.MibevoClient.Device.RemoteWindowShare;
import com.mibevo.MibevoClient.Device.VideoFrame;
import com.mibevo.MibevoClient.NetworkInterface;
import com.mibevo.MibevoClient.Stats.EndpointStats;

/**
 * Holds one native handle plus one listener slot per event kind. The slots are ordinary fields
 * with no locking and no volatile marker, so whatever thread calls the on-methods reads them
 * without any ordering set up by this class.
 */
public class Endpoint {
	/**
	 * Native handle returned by constructNative or constructCopyNative; 0 means there is no native
	 * object to destroy. dispose tests it before destroying, and GetObjectPtr hands it out as is.
	 */
	private long objPtr;
	
	public Endpoint(Object viewId, LocalRenderer.LocalRendererViewStyle viewStyle, int remoteParticipants, String consoleLogFilter, String logFileFilter, String logFileName) {
		// The view, its style and the participant count go to the native constructor along with
		// the console filter, the file filter and the log file name, in that order. The returned
		// value becomes the handle that each later operation passes back.
		objPtr = constructNative(viewId, viewStyle, remoteParticipants, consoleLogFilter, logFileFilter, logFileName);
	}
	
	private native long constructNative(Object viewId, LocalRenderer.LocalRendererViewStyle viewStyle, int remoteParticipants, String consoleLogFilter, String logFileFilter, String logFileName);
	
	/**
	 * Builds an Endpoint from a raw handle, for example one taken from GetObjectPtr on another
	 * instance.
	 */
	public Endpoint(long r) {
		// The value stored is whatever constructCopyNative returns, not r itself, so this
		// instance's handle comes from the native copy step rather than from the caller.
		objPtr = constructCopyNative(r);
	}
	
	private native long constructCopyNative(long r);
	
	/**
	 * Releases the native object at most once per handle: the zero test skips destructNative when
	 * the handle is already 0, so an explicit dispose followed by finalize destroys only once.
	 * Being protected, it can be called only from subclasses and from classes in the same package.
	 */
	protected void dispose() {
    	if (objPtr != 0) {    		
    		// The handle is passed by value, so destructNative works on the value read here even
    		// though the field is cleared right after.
    		destructNative(objPtr);
    	}
    	// Cleared outside the if, so the field ends at 0 on every path. After this, the operation
    	// methods pass 0 to their native calls, so callers must be done with the endpoint before
    	// disposing it.
    	objPtr = 0;
	}

	/**
	 * Runs dispose when the JVM finalizes the object, with super.finalize in a finally block so it
	 * still runs if destructNative throws. The JVM decides when finalization happens, so native
	 * resources can outlive the last reference for a long time unless dispose runs earlier.
	 */
	@Override
    protected void finalize() throws Throwable {
        try {
        	dispose();            
        }
        finally {            
            super.finalize();
        }
    }
	
	private native void destructNative(long ptr);
	
	/**
	 * Returns the raw handle without copying or checking it; after dispose it is 0. Handing this
	 * value to the long constructor is how a second Endpoint is built from this one.
	 */
	public long GetObjectPtr() {
		return objPtr;
	}
	
	/**
	 * Declaration order fixes each constant's ordinal: High is 0, Medium 1, Low 2.
	 * setCpuTradeOffProfile sends these constants to native code and getCpuTradeOffProfile gets
	 * them back, so inserting or reordering constants changes their ordinals.
	 */
	public enum EndpointTradeOffProfile {
		MIBEVO_ENDPOINTTRADEOFFPROFILE_High,
		MIBEVO_ENDPOINTTRADEOFFPROFILE_Medium,
		MIBEVO_ENDPOINTTRADEOFFPROFILE_Low
	}
	
	/**
	 * Outcome delivered through onLogCompressionComplete to the ICompressLogs callback. With only
	 * Success and MiscError declared, any result that is not Success is the MiscError case.
	 */
	public enum EndpointLogCompressionResult {
		MIBEVO_ENDPOINTLOGCOMPRESSIONRESULT_Success,
		MIBEVO_ENDPOINTLOGCOMPRESSIONRESULT_MiscError
	}
	
	/**
	 * Transport paired with the TURN address in setTURNAddressCredentials; TLS, TCP and UDP have
	 * ordinals 0, 1 and 2.
	 */
	public enum EndpointBaseTransportType {
		MIBEVO_ENDPOINTBASETRANSPORTTYPE_TLS,
		MIBEVO_ENDPOINTBASETRANSPORTTYPE_TCP,
		MIBEVO_ENDPOINTBASETRANSPORTTYPE_UDP
	}
	/**
	 * Max is the last constant, and its ordinal, 5, equals the number of tones declared before it.
	 * No method in this class takes or returns an EndpointTone.
	 */
	public enum EndpointTone {
		MIBEVO_ENDPOINTTONE_Join,
		MIBEVO_ENDPOINTTONE_Leave,
		MIBEVO_ENDPOINTTONE_MsgRecv,
		MIBEVO_ENDPOINTTONE_MsgSend,
		MIBEVO_ENDPOINTTONE_Ring,
		MIBEVO_ENDPOINTTONE_Max
	}
	
	/**
	 * Argument to setMode; Default, Foreground and Background have ordinals 0, 1 and 2.
	 */
	public enum EndpointMode {
		MIBEVO_ENDPOINTMODE_Default,
		MIBEVO_ENDPOINTMODE_Foreground,
		MIBEVO_ENDPOINTMODE_Background
	}
	
	/**
	 * No method in this class takes or returns this enum; its states are declared in the order
	 * Idle, GreenRoom, Live.
	 */
	public enum EndpointMediaState {
    	MIBEVO_ENDPOINTMEDIASTATE_Idle,
    	MIBEVO_ENDPOINTMEDIASTATE_GreenRoom,
    	MIBEVO_ENDPOINTMEDIASTATE_Live
	}
	
	/**
	 * Frame listeners differ from event listeners in that registration also names one device and,
	 * for video, passes maxWidth, maxHeight and minInterval to the native side with it.
	 */
	public interface IRegisterLocalCameraFrameListener {
		void onLocalCameraFrame(LocalCamera localCamera, VideoFrame videoFrame);
	}
	/**
	 * Single slot for every local camera: a second registerLocalCameraFrameListener call, even for
	 * a different camera, replaces the listener here, so frames from both cameras then reach the
	 * newest listener, which can tell them apart by the LocalCamera argument.
	 */
	private IRegisterLocalCameraFrameListener RegisterLocalCameraFrameListener;
	
	/**
	 * Forwards one frame to the stored listener. With no listener set, the frame is dropped:
	 * nothing queues it for a listener registered later.
	 */
	public void onLocalCameraFrame(LocalCamera localCamera, VideoFrame videoFrame) {
		if (RegisterLocalCameraFrameListener != null) RegisterLocalCameraFrameListener.onLocalCameraFrame(localCamera, videoFrame);
	}
	
	/**
	 * The energy value is an int passed through unchanged; this class applies no scale or range to
	 * it.
	 */
	public interface IRegisterLocalMicrophoneEnergyListener {
		void onLocalMicrophoneEnergy(LocalMicrophone localMicrophone, int energy);
	}
	/**
	 * Set by registerLocalMicrophoneEnergyListener and read only by onLocalMicrophoneEnergy.
	 */
	private IRegisterLocalMicrophoneEnergyListener RegisterLocalMicrophoneEnergyListener;
	
	/**
	 * Four lifecycle notifications per device; the state variant adds a Device.DeviceState. The
	 * microphone, monitor, window share, speaker and renderer interfaces below have the same four
	 * methods for their own device types.
	 */
	public interface IRegisterLocalCameraEventListener {
		void onLocalCameraAdded(LocalCamera localCamera);
		void onLocalCameraRemoved(LocalCamera localCamera);
		void onLocalCameraSelected(LocalCamera localCamera);
		void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState state);
	}
	/**
	 * Set by registerLocalCameraEventListener and read by the four onLocalCamera callbacks; one
	 * listener serves all local cameras.
	 */
	private IRegisterLocalCameraEventListener RegisterLocalCameraEventListener;
	
	public interface IRegisterLocalMicrophoneEventListener {
		void onLocalMicrophoneAdded(LocalMicrophone localMicrophone);
		void onLocalMicrophoneRemoved(LocalMicrophone localMicrophone);
		void onLocalMicrophoneSelected(LocalMicrophone localMicrophone);
		void onLocalMicrophoneStateUpdated(LocalMicrophone localMicrophone, Device.DeviceState state);
	}
	/**
	 * Shared by the four onLocalMicrophone callbacks; registering again replaces the earlier
	 * listener.
	 */
	private IRegisterLocalMicrophoneEventListener RegisterLocalMicrophoneEventListener;
	
	public interface IRegisterLocalMonitorEventListener {
		void onLocalMonitorAdded(LocalMonitor localMonitor);
		void onLocalMonitorRemoved(LocalMonitor localMonitor);
		void onLocalMonitorSelected(LocalMonitor localMonitor);
		void onLocalMonitorStateUpdated(LocalMonitor localMonitor, Device.DeviceState state);
	}
	private IRegisterLocalMonitorEventListener RegisterLocalMonitorEventListener;
	
	public interface IRegisterLocalWindowShareEventListener {
		void onLocalWindowShareAdded(LocalWindowShare localWindowShare);
		void onLocalWindowShareRemoved(LocalWindowShare localWindowShare);
		void onLocalWindowShareSelected(LocalWindowShare localWindowShare);
		void onLocalWindowShareStateUpdated(LocalWindowShare localWindowShare, Device.DeviceState state);
		
	}
	/**
	 * Shared by the four onLocalWindowShare lifecycle callbacks; window share frames use the
	 * separate RegisterLocalWindowShareFrameListener slot.
	 */
	private IRegisterLocalWindowShareEventListener RegisterLocalWindowShareEventListener;
	
	public interface IRegisterLocalSpeakerEventListener {
		void onLocalSpeakerAdded(LocalSpeaker localSpeaker);
		void onLocalSpeakerRemoved(LocalSpeaker localSpeaker);
		void onLocalSpeakerSelected(LocalSpeaker localSpeaker);
		void onLocalSpeakerStateUpdated(LocalSpeaker localSpeaker, Device.DeviceState state);
	}
	private IRegisterLocalSpeakerEventListener RegisterLocalSpeakerEventListener;
	
	public interface IRegisterLocalRendererEventListener {
		void onLocalRendererAdded(LocalRenderer localRenderer);
		void onLocalRendererRemoved(LocalRenderer localRenderer);
		void onLocalRendererSelected(LocalRenderer localRenderer);
		void onLocalRendererStateUpdated(LocalRenderer localRenderer, Device.DeviceState state);
	}
	/**
	 * Renderer lifecycle slot; renderers themselves are created and removed by createRenderer,
	 * createRendererFromViewId and removeRenderer.
	 */
	private IRegisterLocalRendererEventListener RegisterLocalRendererEventListener;
	
	public interface IRegisterLocalWindowShareFrameListener {
		void onLocalWindowShareFrame(LocalWindowShare localWindowShare, VideoFrame videoFrame);
	}
	/**
	 * Single slot for all local window shares, so the last registerLocalWindowShareFrameListener
	 * call decides which listener receives frames from any of them.
	 */
	private IRegisterLocalWindowShareFrameListener RegisterLocalWindowShareFrameListener;
	
	public interface IRegisterLocalMonitorFrameListener {
		void onLocalMonitorFrame(LocalMonitor localMonitor, VideoFrame videoFrame);
	}
	/**
	 * Single slot for all local monitors, replaced by each registerLocalMonitorFrameListener call.
	 */
	private IRegisterLocalMonitorFrameListener RegisterLocalMonitorFrameListener;
	
	public interface IRegisterLocalMicrophoneFrameListener {
		void onLocalMicrophoneFrame(LocalMicrophone localMicrophone, AudioFrame audioFrame);
	}
	/**
	 * Audio frames have no size or interval bounds at registration; only the microphone is named.
	 */
	private IRegisterLocalMicrophoneFrameListener RegisterLocalMicrophoneFrameListener;
	
	/**
	 * Remote frames carry the Participant that owns the source, so the one stored listener can
	 * separate streams from different participants.
	 */
	public interface IRegisterRemoteCameraFrameListener {
		void onRemoteCameraFrame(RemoteCamera remoteCamera, Participant participant, VideoFrame videoFrame);
	}
	/**
	 * Replaced by each registerRemoteCameraFrameListener call, whichever RemoteCamera it names.
	 */
	private IRegisterRemoteCameraFrameListener RegisterRemoteCameraFrameListener;
	
	public interface IRegisterRemoteMicrophoneFrameListener {
		void onRemoteMicrophoneFrame(RemoteMicrophone remoteMicrophone, Participant participant, AudioFrame audioFrame);
	}
	private IRegisterRemoteMicrophoneFrameListener RegisterRemoteMicrophoneFrameListener;
	
	/**
	 * Same int energy as the local variant, plus the Participant so levels can be matched to
	 * speakers.
	 */
	public interface IRegisterRemoteMicrophoneEnergyListener {
		void onRemoteMicrophoneEnergy(RemoteMicrophone remoteMicrophone, Participant participant, int energy);
	}
	private IRegisterRemoteMicrophoneEnergyListener RegisterRemoteMicrophoneEnergyListener;
	
	/**
	 * Remote events carry the owning User, Call, Room and Participant. Unlike the local interfaces
	 * there is no Selected notification, only add, remove and state update.
	 */
	public interface IRegisterRemoteCameraEventListener {
		void onRemoteCameraAdded(RemoteCamera remoteCamera, User user, Call call, Room room, Participant participant);
		void onRemoteCameraRemoved(RemoteCamera remoteCamera, User user, Call call, Room room, Participant participant);
		void onRemoteCameraStateUpdated(RemoteCamera remoteCamera, User user, Call call, Room room, Participant participant, Device.DeviceState state);
	}
	private IRegisterRemoteCameraEventListener RegisterRemoteCameraEventListener;
	
	public interface IRegisterRemoteMicrophoneEventListener {
		void onRemoteMicrophoneAdded(RemoteMicrophone remoteMicrophone, User user, Call call, Room room, Participant participant);
		void onRemoteMicrophoneRemoved(RemoteMicrophone remoteMicrophone, User user, Call call, Room room, Participant participant);
		void onRemoteMicrophoneStateUpdated(RemoteMicrophone remoteMicrophone, User user, Call call, Room room, Participant participant, Device.DeviceState state);
	}
	private IRegisterRemoteMicrophoneEventListener RegisterRemoteMicrophoneEventListener;
	
	/**
	 * Renderer and speaker events carry User, Call and Room but no Participant, and they have only
	 * add and remove, with no state update.
	 */
	public interface IRegisterRemoteRendererEventListener {
		void onRemoteRendererAdded(RemoteRenderer remoteRenderer, User user, Call call, Room room);
		void onRemoteRendererRemoved(RemoteRenderer remoteRenderer, User user, Call call, Room room);
	}
	private IRegisterRemoteRendererEventListener RegisterRemoteRendererEventListener;
	
	public interface IRegisterRemoteSpeakerEventListener {
		void onRemoteSpeakerAdded(RemoteSpeaker remoteSpeaker, User user, Call call, Room room);
		void onRemoteSpeakerRemoved(RemoteSpeaker remoteSpeaker, User user, Call call, Room room);
	}
	private IRegisterRemoteSpeakerEventListener RegisterRemoteSpeakerEventListener;
	
	/**
	 * Same shape as the remote camera interface: add, remove and state update, each with User,
	 * Call, Room and Participant.
	 */
	public interface IRegisterRemoteWindowShareEventListener {
		void onRemoteWindowShareAdded(RemoteWindowShare remoteWindowShare, User user, Call call, Room room, Participant participant);
		void onRemoteWindowShareRemoved(RemoteWindowShare remoteWindowShare, User user, Call call, Room room, Participant participant);
		void onRemoteWindowShareStateUpdated(RemoteWindowShare remoteWindowShare, User user, Call call, Room room, Participant participant, Device.DeviceState state);
	}
	private IRegisterRemoteWindowShareEventListener RegisterRemoteWindowShareEventListener;
	
	public interface IRegisterRemoteWindowShareFrameListener {
		void onRemoteWindowShareFrame(RemoteWindowShare remoteWindowShare, Participant participant, VideoFrame videoFrame);
	}
	private IRegisterRemoteWindowShareFrameListener RegisterRemoteWindowShareFrameListener;
	
	/**
	 * onNetworkInterfaceSelected also reports a transport type, and the state update uses the
	 * interface's own state enum rather than Device.DeviceState. The class offers separate
	 * interface selection for media and for signaling.
	 */
	public interface IRegisterNetworkInterfaceEventListener {
		void onNetworkInterfaceAdded(NetworkInterface networkInterface);
		void onNetworkInterfaceRemoved(NetworkInterface networkInterface);
		void onNetworkInterfaceSelected(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceTransportType transportType);
		void onNetworkInterfaceStateUpdated(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceState state);
	}
	private IRegisterNetworkInterfaceEventListener RegisterNetworkInterfaceEventListener;
	
	/**
	 * Completion callback for compressLogs. It lives in one field set at each compressLogs call,
	 * so starting a second compression before the first completes makes the first completion reach
	 * the second callback.
	 */
	public interface ICompressLogs {
		void onLogCompressionComplete(String compressedFileName, EndpointLogCompressionResult result);
	}
	/**
	 * Set only by compressLogs; no register or unregister method touches it.
	 */
	private ICompressLogs CompressLogs;

	/**
	 * Receives LogRecord objects; the listener is registered together with a filter string that
	 * goes to the native side.
	 */
	public interface IRegisterLogEventListener {
		void onLog(LogRecord record);
	}
	private IRegisterLogEventListener RegisterLogEventListener;
	
//***CALLBACK***//
	
	public void onLocalCameraAdded(LocalCamera localCamera) {
		// The on-methods from here to onLog read their listener field at call time and forward the
		// arguments unchanged. Nothing in this class calls them; with the field null, a call does
		// nothing and the event is lost.
		if (RegisterLocalCameraEventListener != null) RegisterLocalCameraEventListener.onLocalCameraAdded(localCamera);
	}
	public void onLocalCameraRemoved(LocalCamera localCamera) {
		if (RegisterLocalCameraEventListener != null) RegisterLocalCameraEventListener.onLocalCameraRemoved(localCamera);
	}
	public void onLocalCameraSelected(LocalCamera localCamera) {
		if (RegisterLocalCameraEventListener != null) RegisterLocalCameraEventListener.onLocalCameraSelected(localCamera);
	}
	public void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState state) {
		// The DeviceState is forwarded as received; this class keeps no record of device states
		// between events.
		if (RegisterLocalCameraEventListener != null) RegisterLocalCameraEventListener.onLocalCameraStateUpdated(localCamera, state);
	}
	
	public void onLocalMicrophoneAdded(LocalMicrophone localMicrophone) {
		if (RegisterLocalMicrophoneEventListener != null) RegisterLocalMicrophoneEventListener.onLocalMicrophoneAdded(localMicrophone);
	}
	public void onLocalMicrophoneRemoved(LocalMicrophone localMicrophone) {
		if (RegisterLocalMicrophoneEventListener != null) RegisterLocalMicrophoneEventListener.onLocalMicrophoneRemoved(localMicrophone);
	}
	public void onLocalMicrophoneSelected(LocalMicrophone localMicrophone) {
		// Selection notifications arrive through this callback regardless of whether the selection
		// came from selectLocalMicrophone, a SelectAdvanced call or cycleMicrophone; this class
		// does not track which.
		if (RegisterLocalMicrophoneEventListener != null) RegisterLocalMicrophoneEventListener.onLocalMicrophoneSelected(localMicrophone);
	}
	public void onLocalMicrophoneStateUpdated(LocalMicrophone localMicrophone, Device.DeviceState state) {
		if (RegisterLocalMicrophoneEventListener != null) RegisterLocalMicrophoneEventListener.onLocalMicrophoneStateUpdated(localMicrophone, state);
	}
	
	public void onLocalMonitorAdded(LocalMonitor localMonitor) {
		if (RegisterLocalMonitorEventListener != null) RegisterLocalMonitorEventListener.onLocalMonitorAdded(localMonitor);
	}
	public void onLocalMonitorRemoved(LocalMonitor localMonitor) {
		if (RegisterLocalMonitorEventListener != null) RegisterLocalMonitorEventListener.onLocalMonitorRemoved(localMonitor);
	}
	public void onLocalMonitorSelected(LocalMonitor localMonitor) {
		if (RegisterLocalMonitorEventListener != null) RegisterLocalMonitorEventListener.onLocalMonitorSelected(localMonitor);
	}
	public void onLocalMonitorStateUpdated(LocalMonitor localMonitor, Device.DeviceState state) {
		if (RegisterLocalMonitorEventListener != null) RegisterLocalMonitorEventListener.onLocalMonitorStateUpdated(localMonitor, state);
	}
	
	public void onLocalWindowShareAdded(LocalWindowShare localWindowShare) {
		if (RegisterLocalWindowShareEventListener != null) RegisterLocalWindowShareEventListener.onLocalWindowShareAdded(localWindowShare);
	}
	public void onLocalWindowShareRemoved(LocalWindowShare localWindowShare) {
		if (RegisterLocalWindowShareEventListener != null) RegisterLocalWindowShareEventListener.onLocalWindowShareRemoved(localWindowShare);
	}
	public void onLocalWindowShareSelected(LocalWindowShare localWindowShare) {
		if (RegisterLocalWindowShareEventListener != null) RegisterLocalWindowShareEventListener.onLocalWindowShareSelected(localWindowShare);
	}
	public void onLocalWindowShareStateUpdated(LocalWindowShare localWindowShare, Device.DeviceState state) {
		if (RegisterLocalWindowShareEventListener != null) RegisterLocalWindowShareEventListener.onLocalWindowShareStateUpdated(localWindowShare, state);
	}
	
	public void onLocalSpeakerAdded(LocalSpeaker localSpeaker) {
		if (RegisterLocalSpeakerEventListener != null) RegisterLocalSpeakerEventListener.onLocalSpeakerAdded(localSpeaker);
	}
	public void onLocalSpeakerRemoved(LocalSpeaker localSpeaker) {
		if (RegisterLocalSpeakerEventListener != null) RegisterLocalSpeakerEventListener.onLocalSpeakerRemoved(localSpeaker);
	}
	public void onLocalSpeakerSelected(LocalSpeaker localSpeaker) {
		if (RegisterLocalSpeakerEventListener != null) RegisterLocalSpeakerEventListener.onLocalSpeakerSelected(localSpeaker);
	}
	public void onLocalSpeakerStateUpdated(LocalSpeaker localSpeaker, Device.DeviceState state) {
		if (RegisterLocalSpeakerEventListener != null) RegisterLocalSpeakerEventListener.onLocalSpeakerStateUpdated(localSpeaker, state);
	}
	
	public void onLocalRendererAdded(LocalRenderer localRenderer) {
		if (RegisterLocalRendererEventListener != null) RegisterLocalRendererEventListener.onLocalRendererAdded(localRenderer);
	}
	public void onLocalRendererRemoved(LocalRenderer localRenderer) {
		if (RegisterLocalRendererEventListener != null) RegisterLocalRendererEventListener.onLocalRendererRemoved(localRenderer);
	}
	public void onLocalRendererSelected(LocalRenderer localRenderer) {
		if (RegisterLocalRendererEventListener != null) RegisterLocalRendererEventListener.onLocalRendererSelected(localRenderer);
	}
	public void onLocalRendererStateUpdated(LocalRenderer localRenderer, Device.DeviceState state) {
		if (RegisterLocalRendererEventListener != null) RegisterLocalRendererEventListener.onLocalRendererStateUpdated(localRenderer, state);
	}
	
	/**
	 * Frame callbacks below use the single-slot frame fields, so the listener that receives a
	 * frame is the one registered last for that device kind.
	 */
	public void onLocalWindowShareFrame(LocalWindowShare localWindowShare, VideoFrame videoFrame) {
		if (RegisterLocalWindowShareFrameListener != null) RegisterLocalWindowShareFrameListener.onLocalWindowShareFrame(localWindowShare, videoFrame);
	}
	
	public void onLocalMonitorFrame(LocalMonitor localMonitor, VideoFrame videoFrame) {
		if (RegisterLocalMonitorFrameListener != null) RegisterLocalMonitorFrameListener.onLocalMonitorFrame(localMonitor, videoFrame);
	}
	
	public void onLocalMicrophoneEnergy(LocalMicrophone localMicrophone, int energy) {
		// Passes the int energy straight to the energy listener's method of the same name.
		if (RegisterLocalMicrophoneEnergyListener != null) RegisterLocalMicrophoneEnergyListener.onLocalMicrophoneEnergy(localMicrophone, energy);
	}
	
	public void onLocalMicrophoneFrame(LocalMicrophone localMicrophone, AudioFrame audioFrame) {
		if (RegisterLocalMicrophoneFrameListener != null) RegisterLocalMicrophoneFrameListener.onLocalMicrophoneFrame(localMicrophone, audioFrame);
	}
	
	public void onRemoteCameraAdded(RemoteCamera remoteCamera, User user, Call call, Room room, Participant participant) {
		// The five context arguments are forwarded in the order camera, user, call, room,
		// participant, matching the interface.
		if (RegisterRemoteCameraEventListener != null) RegisterRemoteCameraEventListener.onRemoteCameraAdded(remoteCamera, user, call, room, participant);
	}
	public void onRemoteCameraRemoved(RemoteCamera remoteCamera, User user, Call call, Room room, Participant participant) {
		if (RegisterRemoteCameraEventListener != null) RegisterRemoteCameraEventListener.onRemoteCameraRemoved(remoteCamera, user, call, room, participant);
	}
	public void onRemoteCameraStateUpdated(RemoteCamera remoteCamera, User user, Call call, Room room, Participant participant, Device.DeviceState state) {
		if (RegisterRemoteCameraEventListener != null) RegisterRemoteCameraEventListener.onRemoteCameraStateUpdated(remoteCamera, user, call, room, participant, state);
	}
	
	public void onRemoteMicrophoneAdded(RemoteMicrophone remoteMicrophone, User user, Call call, Room room, Participant participant) {
		if (RegisterRemoteMicrophoneEventListener != null) RegisterRemoteMicrophoneEventListener.onRemoteMicrophoneAdded(remoteMicrophone, user, call, room, participant);
	}
	public void onRemoteMicrophoneRemoved(RemoteMicrophone remoteMicrophone, User user, Call call, Room room, Participant participant) {
		if (RegisterRemoteMicrophoneEventListener != null) RegisterRemoteMicrophoneEventListener.onRemoteMicrophoneRemoved(remoteMicrophone, user, call, room, participant);
	}
	public void onRemoteMicrophoneStateUpdated(RemoteMicrophone remoteMicrophone, User user, Call call, Room room, Participant participant, Device.DeviceState state) {
		if (RegisterRemoteMicrophoneEventListener != null) RegisterRemoteMicrophoneEventListener.onRemoteMicrophoneStateUpdated(remoteMicrophone, user, call, room, participant, state);
	}
	
	public void onRemoteSpeakerAdded(RemoteSpeaker remoteSpeaker, User user, Call call, Room room) {
		// Speaker and renderer callbacks forward four arguments, with no Participant.
		if (RegisterRemoteSpeakerEventListener != null) RegisterRemoteSpeakerEventListener.onRemoteSpeakerAdded(remoteSpeaker, user, call, room);
	}
	public void onRemoteSpeakerRemoved(RemoteSpeaker remoteSpeaker, User user, Call call, Room room) {
		if (RegisterRemoteSpeakerEventListener != null) RegisterRemoteSpeakerEventListener.onRemoteSpeakerRemoved(remoteSpeaker, user, call, room);
	}
	
	public void onRemoteRendererAdded(RemoteRenderer remoteRenderer, User user, Call call, Room room) {
		if (RegisterRemoteRendererEventListener != null) RegisterRemoteRendererEventListener.onRemoteRendererAdded(remoteRenderer, user, call, room);
	}
	public void onRemoteRendererRemoved(RemoteRenderer remoteRenderer, User user, Call call, Room room) {
		if (RegisterRemoteRendererEventListener != null) RegisterRemoteRendererEventListener.onRemoteRendererRemoved(remoteRenderer, user, call, room);
	}
	
	public void onRemoteWindowShareAdded(RemoteWindowShare remoteWindowShare, User user, Call call, Room room, Participant participant) {
		if (RegisterRemoteWindowShareEventListener != null) RegisterRemoteWindowShareEventListener.onRemoteWindowShareAdded(remoteWindowShare, user, call, room, participant);
	}
	public void onRemoteWindowShareRemoved(RemoteWindowShare remoteWindowShare, User user, Call call, Room room, Participant participant) {
		if (RegisterRemoteWindowShareEventListener != null) RegisterRemoteWindowShareEventListener.onRemoteWindowShareRemoved(remoteWindowShare, user, call, room, participant);
	}
	public void onRemoteWindowShareStateUpdated(RemoteWindowShare remoteWindowShare, User user, Call call, Room room, Participant participant, Device.DeviceState state) {
		if (RegisterRemoteWindowShareEventListener != null) RegisterRemoteWindowShareEventListener.onRemoteWindowShareStateUpdated(remoteWindowShare, user, call, room, participant, state);
	}
	
	public void onRemoteWindowShareFrame(RemoteWindowShare remoteWindowShare, Participant participant, VideoFrame videoFrame) {
		// Forwards the remote share frame together with its Participant; the listener field is the
		// one set by registerRemoteWindowShareFrameListener.
		if (RegisterRemoteWindowShareFrameListener != null) RegisterRemoteWindowShareFrameListener.onRemoteWindowShareFrame(remoteWindowShare, participant, videoFrame);
	}
	
	public void onRemoteCameraFrame(RemoteCamera remoteCamera, Participant participant, VideoFrame videoFrame) {
		if (RegisterRemoteCameraFrameListener != null) RegisterRemoteCameraFrameListener.onRemoteCameraFrame(remoteCamera, participant, videoFrame);
	}
	
	/**
	 * The parameter here is called audioEnergy and reaches the listener as its energy argument
	 * with no change.
	 */
	public void onRemoteMicrophoneEnergy(RemoteMicrophone remoteMicrophone, Participant participant, int audioEnergy) {
		if (RegisterRemoteMicrophoneEnergyListener != null) RegisterRemoteMicrophoneEnergyListener.onRemoteMicrophoneEnergy(remoteMicrophone, participant, audioEnergy);
	}
	
	public void onRemoteMicrophoneFrame(RemoteMicrophone remoteMicrophone, Participant participant, AudioFrame audioFrame) {
		// Remote audio frames arrive with the Participant; the slot is the one set by
		// registerRemoteMicrophoneFrameListener.
		if (RegisterRemoteMicrophoneFrameListener != null) RegisterRemoteMicrophoneFrameListener.onRemoteMicrophoneFrame(remoteMicrophone, participant, audioFrame);
	}
	
	public void onNetworkInterfaceAdded(NetworkInterface networkInterface) {
		if (RegisterNetworkInterfaceEventListener != null) RegisterNetworkInterfaceEventListener.onNetworkInterfaceAdded(networkInterface);
	}
	
	public void onNetworkInterfaceRemoved(NetworkInterface networkInterface) {
		if (RegisterNetworkInterfaceEventListener != null) RegisterNetworkInterfaceEventListener.onNetworkInterfaceRemoved(networkInterface);
	}
	
	/**
	 * The transport type is forwarded as received.
	 */
	public void onNetworkInterfaceSelected(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceTransportType transportType) {
		if (RegisterNetworkInterfaceEventListener != null) RegisterNetworkInterfaceEventListener.onNetworkInterfaceSelected(networkInterface, transportType);
	}
	
	/**
	 * The interface state, named interfaceState here, is forwarded as the listener's state
	 * argument.
	 */
	public void onNetworkInterfaceStateUpdated(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceState interfaceState) {
		if (RegisterNetworkInterfaceEventListener != null) RegisterNetworkInterfaceEventListener.onNetworkInterfaceStateUpdated(networkInterface, interfaceState);
	}
	
	public void onLogCompressionComplete(String compressedFileName, EndpointLogCompressionResult result) {
		// Delivers the compressed file name and the result to the callback last stored by
		// compressLogs; a completion that arrives while CompressLogs is null is discarded.
		if (CompressLogs != null) CompressLogs.onLogCompressionComplete(compressedFileName, result);
	}
	
	public void onLog(LogRecord record) {
		// Log records reach the listener one by one as this method is called; nothing is buffered
		// while no listener is set.
		if (RegisterLogEventListener != null) RegisterLogEventListener.onLog(record);
	}
	
//***END CALLBACK***//
	
	public boolean assignViewToCompositeRenderer(Object viewId, LocalRenderer.LocalRendererViewStyle viewStyle, int remoteParticipants) {
		// Takes the same view, style and participant count as the constructor's first three
		// arguments; the native boolean comes back unchanged.
		return assignViewToCompositeRendererNative(objPtr, viewId, viewStyle, remoteParticipants);
	}
	private native boolean assignViewToCompositeRendererNative(long r, Object viewId, LocalRenderer.LocalRendererViewStyle viewStyle, int remoteParticipants);
	
	public boolean assignViewToLocalCamera(Object viewId, LocalCamera localCamera, boolean displayCropped, boolean allowZoom) {
		// displayCropped and allowZoom are passed straight through; the remote camera and remote
		// window share variants below take the same pair of flags.
		return assignViewToLocalCameraNative(objPtr, viewId, localCamera, displayCropped, allowZoom);
	}
	private native boolean assignViewToLocalCameraNative(long r, Object viewId, LocalCamera localCamera, boolean displayCropped, boolean allowZoom);
	
	public boolean assignViewToRemoteCamera(Object viewId, RemoteCamera remoteCamera, boolean displayCropped, boolean allowZoom) {
		return assignViewToRemoteCameraNative(objPtr, viewId, remoteCamera, displayCropped, allowZoom);
	}
	private native boolean assignViewToRemoteCameraNative(long r, Object viewId, RemoteCamera remoteCamera, boolean displayCropped, boolean allowZoom);
	
	public boolean assignViewToRemoteWindowShare(Object viewId, RemoteWindowShare remoteWindowShare, boolean displayCropped, boolean allowZoom) {
		return assignViewToRemoteWindowShareNative(objPtr, viewId, remoteWindowShare, displayCropped, allowZoom);
	}
	private native boolean assignViewToRemoteWindowShareNative(long r, Object viewId, RemoteWindowShare remoteWindowShare, boolean displayCropped, boolean allowZoom);
	
	public boolean compressLogs(String compressedFile, ICompressLogs callback) {
		// The callback is stored before the native call, so a completion reported during or right
		// after that call finds it in place; it stays stored even when the native call returns
		// false.
		CompressLogs = callback;
		return compressLogsNative(objPtr, compressedFile);
	}
	private native boolean compressLogsNative(long r, String compressedFile);
	
	public boolean createRenderer(LocalMonitor localMonitor, int width, int height) {
		// Sizes the renderer by width and height for one monitor, whereas createRendererFromViewId
		// below places it in a view at x, y with size w by h.
		return createRendererNative(objPtr, localMonitor, width, height);
	}
	private native boolean createRendererNative(long r, LocalMonitor localMonitor, int width, int height);
	
	public boolean createRendererFromViewId(Object viewId, int x, int y, int w, int h) {
		return createRendererFromViewIdNative(objPtr, viewId, x, y, w, h);
	}
	private native boolean createRendererFromViewIdNative(long r, Object viewId, int x, int y, int w, int h);
	
	public boolean cycleCamera() {
		// Returns the native result; cycleMicrophone and cycleSpeaker follow the same pattern for
		// their own device kinds, and any resulting selection is reported through the Selected
		// callbacks if a listener is set.
		return cycleCameraNative(objPtr);
	}
	private native boolean cycleCameraNative(long r);
	
	public boolean cycleMicrophone() {
		return cycleMicrophoneNative(objPtr);
	}
	private native boolean cycleMicrophoneNative(long r);
	
	public boolean cycleSpeaker() {
		return cycleSpeakerNative(objPtr);
	}
	private native boolean cycleSpeakerNative(long r);
	
	public void disable() {
		// Returns nothing, so a caller cannot learn from this method whether disabling succeeded.
		disableNative(objPtr);
	}
	/**
	@jniNative
	*/
	private native void disableNative(long r);
	
	public void disableDebug() {
		disableDebugNative(objPtr);
	}
	/**
	@jniNative
	*/
	private native void disableDebugNative(long r);
	
	public boolean enableDebug(int port, String debugLogFilter) {
		// Takes a port and a filter string and returns the native result; isDebugEnabled is the
		// matching query, and setDebugFilter changes only the filter afterwards.
		return enableDebugNative(objPtr, port, debugLogFilter);
	}
	private native boolean enableDebugNative(long r, int port, String debugLogFilter);
	
	public boolean enableFileLogger(String logFileName, String logFileFilter) {
		// Argument order here is file name then filter, the reverse of the constructor, which
		// takes logFileFilter before logFileName.
		return enableFileLoggerNative(objPtr, logFileName, logFileFilter);
	}
	private native boolean enableFileLoggerNative(long r, String logFileName, String logFileFilter);
	
	public boolean generateLicenseKey(String licenseKey) {
		return generateLicenseKeyNative(objPtr, licenseKey);
	}
	private native boolean generateLicenseKeyNative(long r, String licenseKey);
	
	public String getApplicationTag() {
		// Reads back the tag stored through setApplicationTag; the String comes straight from
		// native code.
		return getApplicationTagNative(objPtr);
	}
	private native String getApplicationTagNative(long r);
	
	public EndpointTradeOffProfile getCpuTradeOffProfile() {
		// The enum constant is created on the native side and returned as is.
		return getCpuTradeOffProfileNative(objPtr);
	}
	private native EndpointTradeOffProfile getCpuTradeOffProfileNative(long r);
	
	public String getId() {
		return getIdNative(objPtr);
	}
	private native String getIdNative(long r);
	
	public EndpointStats getStats() {
		// Returns a structured EndpointStats, whereas getStatsJson below returns its result as a
		// String.
		return getStatsNative(objPtr);
	}
	private native EndpointStats getStatsNative(long r);
	
	public String getStatsJson() {
		return getStatsJsonNative(objPtr);
	}
	private native String getStatsJsonNative(long r);
	
	public boolean hideView(Object viewId) {
		// Takes the same kind of view object that the assignView and showViewAt methods use.
		return hideViewNative(objPtr, viewId);
	}
	private native boolean hideViewNative(long r, Object viewId);
	
	public boolean isDebugEnabled() {
		return isDebugEnabledNative(objPtr);
	}
	private native boolean isDebugEnabledNative(long r);
	
	public void localCameraSelectAdvanced(LocalCamera localCamera) {
		// The SelectAdvanced and UnselectAdvanced pairs return nothing, unlike selectLocalCamera
		// and its siblings, which return the native boolean; a caller of these gets no failure
		// signal from this class.
		localCameraSelectAdvancedNative(objPtr, localCamera);
	}
	private native void localCameraSelectAdvancedNative(long r, LocalCamera localCamera);
	
	public void localCameraUnselectAdvanced(LocalCamera localCamera) {
		localCameraUnselectAdvancedNative(objPtr, localCamera);
	}
	private native void localCameraUnselectAdvancedNative(long r, LocalCamera localCamera);
	
	public void localMicrophoneSelectAdvanced(LocalMicrophone localMicrophone, boolean previewedPreCall) {
		// previewedPreCall is passed only on the microphone variant; no other SelectAdvanced
		// method takes it.
		localMicrophoneSelectAdvancedNative(objPtr, localMicrophone, previewedPreCall);
	}
	private native void localMicrophoneSelectAdvancedNative(long r, LocalMicrophone localMicrophone, boolean previewedPreCall);
	
	public void localMicrophoneUnselectAdvanced(LocalMicrophone localMicrophone) {
		localMicrophoneUnselectAdvancedNative(objPtr, localMicrophone);
	}
	private native void localMicrophoneUnselectAdvancedNative(long r, LocalMicrophone localMicrophone);

	public void localMonitorSelectAdvanced(LocalMonitor localMonitor) {
		localMonitorSelectAdvancedNative(objPtr, localMonitor);
	}
	private native void localMonitorSelectAdvancedNative(long r, LocalMonitor localMonitor);
	
	public void localMonitorUnselectAdvanced(LocalMonitor localMonitor) {
		localMonitorUnselectAdvancedNative(objPtr, localMonitor);
	}
	private native void localMonitorUnselectAdvancedNative(long r, LocalMonitor localMonitor);
	
	public void localRendererSelectAdvanced(LocalRenderer localRenderer) {
		localRendererSelectAdvancedNative(objPtr, localRenderer);
	}
	private native void localRendererSelectAdvancedNative(long r, LocalRenderer localRenderer);
	
	public void localRendererUnselectAdvanced(LocalRenderer localRenderer) {
		localRendererUnselectAdvancedNative(objPtr, localRenderer);
	}
	private native void localRendererUnselectAdvancedNative(long r, LocalRenderer localRenderer);
	
	public void localSpeakerSelectAdvanced(LocalSpeaker localSpeaker) {
		localSpeakerSelectAdvancedNative(objPtr, localSpeaker);
	}
	private native void localSpeakerSelectAdvancedNative(long r, LocalSpeaker localSpeaker);
	
	public void localSpeakerUnselectAdvanced(LocalSpeaker localSpeaker) {
		localSpeakerUnselectAdvancedNative(objPtr, localSpeaker);
	}
	private native void localSpeakerUnselectAdvancedNative(long r, LocalSpeaker localSpeaker);
	
	public void localWindowShareSelectAdvanced(LocalWindowShare localWindowShare) {
		localWindowShareSelectAdvancedNative(objPtr, localWindowShare);
	}
	private native void localWindowShareSelectAdvancedNative(long r, LocalWindowShare localWindowShare);
	
	public void localWindowShareUnselectAdvanced(LocalWindowShare localWindowShare) {
		localWindowShareUnselectAdvancedNative(objPtr, localWindowShare);
	}
	private native void localWindowShareUnselectAdvancedNative(long r, LocalWindowShare localWindowShare);
	
	public boolean registerLocalCameraEventListener(IRegisterLocalCameraEventListener listener) {
		// The field is set before the native call and kept even if that call returns false.
		// Passing null empties the slot, after which the onLocalCamera callbacks drop their
		// events.
		RegisterLocalCameraEventListener = listener;
		return registerLocalCameraEventListenerNative(objPtr);
	}
	private native boolean registerLocalCameraEventListenerNative(long r);
	
	public boolean registerLocalCameraFrameListener(LocalCamera localCamera, IRegisterLocalCameraFrameListener listener, int maxWidth, int maxHeight, long minInterval) {
		// maxWidth, maxHeight and minInterval go only to the native side; Java keeps just the
		// listener, in a slot shared by all local cameras.
		RegisterLocalCameraFrameListener = listener;
		return registerLocalCameraFrameListenerNative(objPtr, localCamera, maxWidth, maxHeight, minInterval);
	}
	private native boolean registerLocalCameraFrameListenerNative(long r, LocalCamera localCamera, int maxWidth, int maxHeight, long minInterval);
	
	public boolean registerLocalMicrophoneEnergyListener(IRegisterLocalMicrophoneEnergyListener listener) {
		// Energy registration names no microphone, so one listener covers all local microphones.
		RegisterLocalMicrophoneEnergyListener = listener;
		return registerLocalMicrophoneEnergyListenerNative(objPtr);
	}
	private native boolean registerLocalMicrophoneEnergyListenerNative(long r);
	
	public boolean registerLocalMicrophoneEventListener(IRegisterLocalMicrophoneEventListener listener) {
		RegisterLocalMicrophoneEventListener = listener;
		return registerLocalMicrophoneEventListenerNative(objPtr);
	}
	private native boolean registerLocalMicrophoneEventListenerNative(long r);

	public boolean registerLocalMicrophoneFrameListener(LocalMicrophone localMicrophone, IRegisterLocalMicrophoneFrameListener listener) {
		// Unlike the video frame registrations, this names the microphone but passes no size or
		// interval bounds.
		RegisterLocalMicrophoneFrameListener = listener;
		return registerLocalMicrophoneFrameListenerNative(objPtr, localMicrophone);
	}
	private native boolean registerLocalMicrophoneFrameListenerNative(long r, LocalMicrophone localMicrophone);
	
	public boolean registerLocalMonitorEventListener(IRegisterLocalMonitorEventListener listener) {
		RegisterLocalMonitorEventListener = listener;
		return registerLocalMonitorEventListenerNative(objPtr);
	}
	private native boolean registerLocalMonitorEventListenerNative(long r);
	
	public boolean registerLocalMonitorFrameListener(LocalMonitor localMonitor, IRegisterLocalMonitorFrameListener listener, int maxWidth, int maxHeight, long minInterval) {
		// Same pattern as the camera frame registration: the device and bounds go native, and the
		// listener replaces whatever the monitor frame slot held.
		RegisterLocalMonitorFrameListener = listener;
		return registerLocalMonitorFrameListenerNative(objPtr, localMonitor, maxWidth, maxHeight, minInterval);
	}
	private native boolean registerLocalMonitorFrameListenerNative(long r, LocalMonitor localMonitor, int maxWidth, int maxHeight, long minInterval);
	
	public boolean registerLocalRendererEventListener(IRegisterLocalRendererEventListener listener) {
		RegisterLocalRendererEventListener = listener;
		return registerLocalRendererEventListenerNative(objPtr);
	}
	private native boolean registerLocalRendererEventListenerNative(long r);
	
	public boolean registerLocalSpeakerEventListener(IRegisterLocalSpeakerEventListener listener) {
		RegisterLocalSpeakerEventListener = listener;
		return registerLocalSpeakerEventListenerNative(objPtr);
	}
	private native boolean registerLocalSpeakerEventListenerNative(long r);
	
	public boolean registerLocalWindowShareEventListener(IRegisterLocalWindowShareEventListener listener) {
		RegisterLocalWindowShareEventListener = listener;
		return registerLocalWindowShareEventListenerNative(objPtr);
	}
	private native boolean registerLocalWindowShareEventListenerNative(long r);
	
	public boolean registerLocalWindowShareFrameListener(LocalWindowShare localWindowShare, IRegisterLocalWindowShareFrameListener listener, int maxWidth, int maxHeight, long minInterval) {
		// The window share frame slot is separate from the window share event slot, so registering
		// one does not touch the other.
		RegisterLocalWindowShareFrameListener = listener;
		return registerLocalWindowShareFrameListenerNative(objPtr, localWindowShare, maxWidth, maxHeight, minInterval);
	}
	private native boolean registerLocalWindowShareFrameListenerNative(long r, LocalWindowShare localWindowShare, int maxWidth, int maxHeight, long minInterval);
	
	public boolean registerLogEventListener(IRegisterLogEventListener listener, String filter) {
		// The filter goes only to the native side; registering again replaces the listener and
		// sends the new filter.
		RegisterLogEventListener = listener;
		return registerLogEventListenerNative(objPtr, filter);
	}
	private native boolean registerLogEventListenerNative(long r, String filter);
	
	public boolean registerNetworkInterfaceEventListener(IRegisterNetworkInterfaceEventListener listener) {
		// One listener receives all four network interface events.
		RegisterNetworkInterfaceEventListener = listener;
		return registerNetworkInterfaceEventListenerNative(objPtr);
	}
	private native boolean registerNetworkInterfaceEventListenerNative(long r);
	
	public boolean registerRemoteCameraEventListener(IRegisterRemoteCameraEventListener listener) {
		// Stores the remote camera event listener before native registration, the same order as
		// the local registrations.
		RegisterRemoteCameraEventListener = listener;
		return registerRemoteCameraEventListenerNative(objPtr);
	}
	private native boolean registerRemoteCameraEventListenerNative(long r);
	
	public boolean registerRemoteCameraFrameListener(RemoteCamera remoteCamera, IRegisterRemoteCameraFrameListener listener, int maxWidth, int maxHeight, long minInterval) {
		// Names one RemoteCamera, but the Java slot is shared across remote cameras; the
		// Participant argument of each frame distinguishes sources.
		RegisterRemoteCameraFrameListener = listener;
		return registerRemoteCameraFrameListenerNative(objPtr, remoteCamera, maxWidth, maxHeight, minInterval);
	}
	private native boolean registerRemoteCameraFrameListenerNative(long r, RemoteCamera remoteCamera, int maxWidth, int maxHeight, long minInterval);
	
	public boolean registerRemoteMicrophoneEnergyListener(IRegisterRemoteMicrophoneEnergyListener listener) {
		// Covers all remote microphones; callbacks tell them apart by the RemoteMicrophone and
		// Participant arguments.
		RegisterRemoteMicrophoneEnergyListener = listener;
		return registerRemoteMicrophoneEnergyListenerNative(objPtr);
	}
	private native boolean registerRemoteMicrophoneEnergyListenerNative(long r);
	
	public boolean registerRemoteMicrophoneEventListener(IRegisterRemoteMicrophoneEventListener listener) {
		RegisterRemoteMicrophoneEventListener = listener;
		return registerRemoteMicrophoneEventListenerNative(objPtr);
	}
	private native boolean registerRemoteMicrophoneEventListenerNative(long r);
	
	public boolean registerRemoteMicrophoneFrameListener(RemoteMicrophone remoteMicrophone, IRegisterRemoteMicrophoneFrameListener listener) {
		// Names one RemoteMicrophone and passes no bounds, matching the local microphone frame
		// registration.
		RegisterRemoteMicrophoneFrameListener = listener;
		return registerRemoteMicrophoneFrameListenerNative(objPtr, remoteMicrophone);
	}
	private native boolean registerRemoteMicrophoneFrameListenerNative(long r, RemoteMicrophone remoteMicrophone);
	
	public boolean registerRemoteRendererEventListener(IRegisterRemoteRendererEventListener listener) {
		RegisterRemoteRendererEventListener = listener;
		return registerRemoteRendererEventListenerNative(objPtr);
	}
	private native boolean registerRemoteRendererEventListenerNative(long r);
	
	public boolean registerRemoteSpeakerEventListener(IRegisterRemoteSpeakerEventListener listener) {
		RegisterRemoteSpeakerEventListener = listener;
		return registerRemoteSpeakerEventListenerNative(objPtr);
	}
	private native boolean registerRemoteSpeakerEventListenerNative(long r);
	
	public boolean registerRemoteWindowShareEventListener(IRegisterRemoteWindowShareEventListener listener) {
		RegisterRemoteWindowShareEventListener = listener;
		return registerRemoteWindowShareEventListenerNative(objPtr);
	}
	private native boolean registerRemoteWindowShareEventListenerNative(long r);
	
	public boolean registerRemoteWindowShareFrameListener(RemoteWindowShare remoteWindowShare, IRegisterRemoteWindowShareFrameListener listener, int maxWidth, int maxHeight, long minInterval) {
		// Same pattern as the remote camera frame registration, with its own slot for window share
		// frames.
		RegisterRemoteWindowShareFrameListener = listener;
		return registerRemoteWindowShareFrameListenerNative(objPtr, remoteWindowShare, maxWidth, maxHeight, minInterval);
	}
	private native boolean registerRemoteWindowShareFrameListenerNative(long r, RemoteWindowShare remoteWindowShare, int maxWidth, int maxHeight, long minInterval);
	
	public void removeRenderer(LocalRenderer localRenderer) {
		// Returns nothing; the renderer passed in is handed to native code as is.
		removeRendererNative(objPtr, localRenderer);
	}
	private native void removeRendererNative(long r, LocalRenderer localRenderer);
	
	public boolean selectAudioContentShare(LocalMicrophone localMicrophone) {
		// Content sharing takes a LocalMicrophone here, while selectVideoContentShare takes a
		// LocalCamera.
		return selectAudioContentShareNative(objPtr, localMicrophone);
	}
	private native boolean selectAudioContentShareNative(long r, LocalMicrophone localMicrophone);
	
	public boolean selectDefaultCamera() {
		// The selectDefault methods take no device and return the native boolean; which device
		// counts as default is decided natively.
		return selectDefaultCameraNative(objPtr);
	}
	private native boolean selectDefaultCameraNative(long r);
	
	public boolean selectDefaultMicrophone() {
		return selectDefaultMicrophoneNative(objPtr);
	}
	private native boolean selectDefaultMicrophoneNative(long r);
	
	public boolean selectDefaultNetworkInterfaceForMedia() {
		// Media and signaling each have their own default and explicit interface selection
		// methods, so changing one does not go through the other's method.
		return selectDefaultNetworkInterfaceForMediaNative(objPtr);
	}
	private native boolean selectDefaultNetworkInterfaceForMediaNative(long r);
	
	public boolean selectDefaultNetworkInterfaceForSignaling() {
		return selectDefaultNetworkInterfaceForSignalingNative(objPtr);
	}
	private native boolean selectDefaultNetworkInterfaceForSignalingNative(long r);
	
	public boolean selectDefaultSpeaker() {
		return selectDefaultSpeakerNative(objPtr);
	}
	private native boolean selectDefaultSpeakerNative(long r);
	
	public boolean selectLocalCamera(LocalCamera localCamera) {
		// Returns the native boolean, unlike localCameraSelectAdvanced, which returns nothing.
		return selectLocalCameraNative(objPtr, localCamera);
	}
	private native boolean selectLocalCameraNative(long r, LocalCamera localCamera);
	
	public boolean selectLocalMicrophone(LocalMicrophone localMicrophone) {
		return selectLocalMicrophoneNative(objPtr, localMicrophone);
	}
	private native boolean selectLocalMicrophoneNative(long r, LocalMicrophone localMicrophone);
	
	public boolean selectLocalMonitor(LocalMonitor localMonitor) {
		return selectLocalMonitorNative(objPtr, localMonitor);
	}
	private native boolean selectLocalMonitorNative(long r, LocalMonitor localMonitor);
	
	public boolean selectLocalSpeaker(LocalSpeaker localSpeaker) {
		return selectLocalSpeakerNative(objPtr, localSpeaker);
	}
	private native boolean selectLocalSpeakerNative(long r, LocalSpeaker localSpeaker);
	
	public boolean selectLocalWindowShare(LocalWindowShare localWindowShare) {
		return selectLocalWindowShareNative(objPtr, localWindowShare);
	}
	private native boolean selectLocalWindowShareNative(long r, LocalWindowShare localWindowShare);
	
	public boolean selectNetworkInterfaceForMedia(NetworkInterface netInterface) {
		return selectNetworkInterfaceForMediaNative(objPtr, netInterface);
	}
	private native boolean selectNetworkInterfaceForMediaNative(long r, NetworkInterface netInterface);
	
	public boolean selectNetworkInterfaceForSignaling(NetworkInterface netInterface) {
		return selectNetworkInterfaceForSignalingNative(objPtr, netInterface);
	}
	private native boolean selectNetworkInterfaceForSignalingNative(long r, NetworkInterface netInterface);
	
	public boolean selectVideoContentShare(LocalCamera localCamera) {
		return selectVideoContentShareNative(objPtr, localCamera);
	}
	private native boolean selectVideoContentShareNative(long r, LocalCamera localCamera);
	
	public boolean setAdvancedOptions(String advancedOptions) {
		// The options string is passed through untouched; this class does not parse or check it.
		return setAdvancedOptionsNative(objPtr, advancedOptions);
	}
	private native boolean setAdvancedOptionsNative(long r, String advancedOptions);
	
	public boolean setApplicationTag(String applicationTag) {
		return setApplicationTagNative(objPtr, applicationTag);
	}
	private native boolean setApplicationTagNative(long r, String applicationTag);
	
	public boolean setCameraNudgeConfiguration(String cameraNudgeConfig) {
		// The configuration string is passed through without any Java-side parsing.
		return setCameraNudgeConfigurationNative(objPtr, cameraNudgeConfig);
	}
	private native boolean setCameraNudgeConfigurationNative(long r, String cameraNudgeConfig);
	
	public boolean setCameraPrivacy(boolean cameraPrivacy) {
		// Camera, microphone and speaker privacy each have their own setter taking one boolean;
		// this class keeps no copy of the flags.
		return setCameraPrivacyNative(objPtr, cameraPrivacy);
	}
	private native boolean setCameraPrivacyNative(long r, boolean cameraPrivacy);
	
	public boolean setConsoleLoggerFilter(String consoleLogFilter) {
		// Replaces the console filter given at construction; the string goes to native code
		// unchanged.
		return setConsoleLoggerFilterNative(objPtr, consoleLogFilter);
	}
	private native boolean setConsoleLoggerFilterNative(long r, String consoleLogFilter);
	
	public boolean setConsoleLoggerLevelAndCategory(String log, String categories, boolean on) {
		// log, categories and on go through in that order; the file logger has a matching method
		// taking the same three arguments.
		return setConsoleLoggerLevelAndCategoryNative(objPtr, log, categories, on);
	}
	private native boolean setConsoleLoggerLevelAndCategoryNative(long r, String log, String categories, boolean on);
	
	public boolean setCpuTradeOffProfile(EndpointTradeOffProfile endpointTradeOffProfile) {
		// Sends one of the three trade-off constants; getCpuTradeOffProfile is the matching read.
		return setCpuTradeOffProfileNative(objPtr, endpointTradeOffProfile);
	}
	private native boolean setCpuTradeOffProfileNative(long r, EndpointTradeOffProfile endpointTradeOffProfile);
	
	public boolean setDebugFilter(String debugLogFilter) {
		return setDebugFilterNative(objPtr, debugLogFilter);
	}
	private native boolean setDebugFilterNative(long r, String debugLogFilter);
	
	public boolean setFileLoggerFilter(String logFileFilter) {
		return setFileLoggerFilterNative(objPtr, logFileFilter);
	}
	private native boolean setFileLoggerFilterNative(long r, String logFileFilter);
	
	public boolean setFileLoggerLevelAndCategory(String log, String categories, boolean on) {
		return setFileLoggerLevelAndCategoryNative(objPtr, log, categories, on);
	}
	private native boolean setFileLoggerLevelAndCategoryNative(long r, String log, String categories, boolean on);
	
	public boolean setLocation(double latitude, double longitude) {
		// Latitude and longitude go through as doubles without range checks here;
		// startLocationDetection is a separate call.
		return setLocationNative(objPtr, latitude, longitude);
	}
	private native boolean setLocationNative(long r, double latitude, double longitude);
	
	public void setMaxBitRate(int maxBitRate) {
		// Returns nothing, so an out-of-range rate gets no result back from this method.
		setMaxBitRateNative(objPtr, maxBitRate);
	}
	private native void setMaxBitRateNative(long r, int maxBitRate);
	
	public boolean setMicrophonePrivacy(boolean microphonePrivacy) {
		return setMicrophonePrivacyNative(objPtr, microphonePrivacy);
	}
	private native boolean setMicrophonePrivacyNative(long r, boolean microphonePrivacy);
	
	public boolean setMode(EndpointMode mode) {
		// Sends one of Default, Foreground or Background and returns the native result.
		return setModeNative(objPtr, mode);
	}
	private native boolean setModeNative(long r, EndpointMode mode);
	
	public boolean setPool(String name) {
		return setPoolNative(objPtr, name);
	}
	private native boolean setPoolNative(long r, String name);
	
	public boolean setPreview(boolean preview) {
		// setPreview and showPreview both take a boolean and return the native result; they are
		// separate native calls.
		return setPreviewNative(objPtr, preview);
	}
	private native boolean setPreviewNative(long r, boolean preview);
	
	public boolean setSpeakerPrivacy(boolean speakerPrivacy) {
		return setSpeakerPrivacyNative(objPtr, speakerPrivacy);
	}
	private native boolean setSpeakerPrivacyNative(long r, boolean speakerPrivacy);
	
	public boolean setTURNAddressCredentials(String turnAddress, int port, String username, String password, EndpointBaseTransportType endpointBaseTransportType) {
		// Address, port, username, password and transport go through as given; port is an int with
		// no range check in Java.
		return setTURNAddressCredentialsNative(objPtr, turnAddress, port, username, password, endpointBaseTransportType);
	}
	private native boolean setTURNAddressCredentialsNative(long r, String turnAddress, int port, String username, String password, EndpointBaseTransportType endpointBaseTransportType);
	
	public boolean setTURNServerCertificateRequired(boolean required) {
		// Single boolean passed through; it is set independently of setTURNAddressCredentials.
		return setTURNServerCertificateRequiredNative(objPtr, required);
	}
	private native boolean setTURNServerCertificateRequiredNative(long r, boolean required);
	
	public boolean setViewAnimationSpeed(Object viewId, int speed) {
		// The speed value is an int passed without a range check.
		return setViewAnimationSpeedNative(objPtr, viewId, speed);
	}
	private native boolean setViewAnimationSpeedNative(long r, Object viewId, int speed);
	
	public boolean setViewBackgroundColor(Object viewId, byte red, byte green, byte blue) {
		// Java bytes are signed, so a channel above 127 must be cast: (byte)200 is stored as -56,
		// with the same bit pattern 0xC8 as unsigned 200. The native side receives the byte as
		// given.
		return setViewBackgroundColorNative(objPtr, viewId, red, green, blue);
	}
	private native boolean setViewBackgroundColorNative(long r, Object viewId, byte red, byte green, byte blue);
	
	public boolean showAudioMeters(Object viewId, boolean show) {
		// Toggles audio meters for one view; the other per-view toggle, showViewLabel, follows the
		// same shape.
		return showAudioMetersNative(objPtr, viewId, show);
	}
	private native boolean showAudioMetersNative(long r, Object viewId, boolean show);
	
	public boolean showPreview(boolean preview) {
		return showPreviewNative(objPtr, preview);
	}
	private native boolean showPreviewNative(long r, boolean preview);
	
	public boolean showViewAt(Object viewId, int x, int y, int w, int h) {
		// Places the view at x, y with size w by h and returns the native result.
		return showViewAtNative(objPtr, viewId, x, y, w, h);
	}
	private native boolean showViewAtNative(long r, Object viewId, int x, int y, int w, int h);
	
	public boolean showViewLabel(Object viewId, boolean show) {
		return showViewLabelNative(objPtr, viewId, show);
	}
	private native boolean showViewLabelNative(long r, Object viewId, boolean show);
	
	public boolean showWindowSharePreview(boolean preview) {
		// Window share preview has its own toggle, separate from showPreview.
		return showWindowSharePreviewNative(objPtr, preview);
	}
	private native boolean showWindowSharePreviewNative(long r, boolean preview);
	
	public boolean startLocalCameraDetection() {
		// Each start-detection method returns the native boolean, while the matching stop method
		// below returns nothing.
		return startLocalCameraDetectionNative(objPtr);
	}
	private native boolean startLocalCameraDetectionNative(long r);
	
	public boolean startLocalMicrophoneDetection() {
		return startLocalMicrophoneDetectionNative(objPtr);
	}
	private native boolean startLocalMicrophoneDetectionNative(long r);

	public boolean startLocalMonitorDetection() {
		return startLocalMonitorDetectionNative(objPtr);
	}
	private native boolean startLocalMonitorDetectionNative(long r);
	
	public boolean startLocalSpeakerDetection() {
		return startLocalSpeakerDetectionNative(objPtr);
	}
	private native boolean startLocalSpeakerDetectionNative(long r);
	
	public boolean startLocalWindowShareDetection() {
		return startLocalWindowShareDetectionNative(objPtr);
	}
	private native boolean startLocalWindowShareDetectionNative(long r);
	
	public boolean startLocationDetection() {
		// Location detection runs separately from setLocation, which sends fixed coordinates.
		return startLocationDetectionNative(objPtr);
	}
	private native boolean startLocationDetectionNative(long r);
	
	public void stopLocalCameraDetection() {
		// Returns nothing, so a stop request gives the caller no result.
		stopLocalCameraDetectionNative(objPtr);
	}
	private native void stopLocalCameraDetectionNative(long r);
	
	public void stopLocalMicrophoneDetection() {
		stopLocalMicrophoneDetectionNative(objPtr);
	}
	private native void stopLocalMicrophoneDetectionNative(long r);
	
	public void stopLocalMonitorDetection() {
		stopLocalMonitorDetectionNative(objPtr);
	}
	private native void stopLocalMonitorDetectionNative(long r);
	
	public void stopLocalSpeakerDetection() {
		stopLocalSpeakerDetectionNative(objPtr);
	}
	private native void stopLocalSpeakerDetectionNative(long r);
	
	public void stopLocalWindowShareDetection() {
		stopLocalWindowShareDetectionNative(objPtr);
	}
	private native void stopLocalWindowShareDetectionNative(long r);
	
	public void stopLocationDetection() {
		stopLocationDetectionNative(objPtr);
	}
	private native void stopLocationDetectionNative(long r);
	
	public boolean unregisterLocalCameraEventListener() {
		// Event unregister methods take no listener because each kind has one slot; only the
		// handle is passed to native code.
		return unregisterLocalCameraEventListenerNative(objPtr);
	}
	private native boolean unregisterLocalCameraEventListenerNative(long r);
	
	public boolean unregisterLocalCameraFrameListener(LocalCamera localCamera) {
		// Frame unregister methods name the device, matching the device given at registration.
		return unregisterLocalCameraFrameListenerNative(objPtr, localCamera);
	}
	private native boolean unregisterLocalCameraFrameListenerNative(long r, LocalCamera localCamera);
	
	public boolean unregisterLocalMicrophoneEnergyListener() {
		return unregisterLocalMicrophoneEnergyListenerNative(objPtr);
	}
	private native boolean unregisterLocalMicrophoneEnergyListenerNative(long r);
	
	public boolean unregisterLocalMicrophoneEventListener() {
		return unregisterLocalMicrophoneEventListenerNative(objPtr);
	}
	private native boolean unregisterLocalMicrophoneEventListenerNative(long r);
	
	public boolean unregisterLocalMicrophoneFrameListener(LocalMicrophone localMicrophone) {
		return unregisterLocalMicrophoneFrameListenerNative(objPtr, localMicrophone);
	}
	private native boolean unregisterLocalMicrophoneFrameListenerNative(long r, LocalMicrophone localMicrophone);
	
	public boolean unregisterLocalMonitorEventListener() {
		return unregisterLocalMonitorEventListenerNative(objPtr);
	}
	private native boolean unregisterLocalMonitorEventListenerNative(long r);
	
	public boolean unregisterLocalMonitorFrameListener(LocalMonitor localMonitor) {
		return unregisterLocalMonitorFrameListenerNative(objPtr, localMonitor);
	}
	private native boolean unregisterLocalMonitorFrameListenerNative(long r, LocalMonitor localMonitor);
	
	public boolean unregisterLocalRendererEventListener() {
		return unregisterLocalRendererEventListenerNative(objPtr);
	}
	private native boolean unregisterLocalRendererEventListenerNative(long r);
	
	public boolean unregisterLocalSpeakerEventListener() {
		return unregisterLocalSpeakerEventListenerNative(objPtr);
	}
	private native boolean unregisterLocalSpeakerEventListenerNative(long r);
	
	public boolean unregisterLocalWindowShareEventListener() {
		return unregisterLocalWindowShareEventListenerNative(objPtr);
	}
	private native boolean unregisterLocalWindowShareEventListenerNative(long r);
	
	public boolean unregisterLocalWindowShareFrameListener(LocalWindowShare localWindowShare) {
		return unregisterLocalWindowShareFrameListenerNative(objPtr, localWindowShare);
	}
	private native boolean unregisterLocalWindowShareFrameListenerNative(long r, LocalWindowShare localWindowShare);
	
	public boolean unregisterLogEventListener() {
		// Takes no filter; the filter was sent only at registration.
		return unregisterLogEventListenerNative(objPtr);
	}
	private native boolean unregisterLogEventListenerNative(long r);
	
	public boolean unregisterNetworkInterfaceEventListener() {
		return unregisterNetworkInterfaceEventListenerNative(objPtr);
	}
	private native boolean unregisterNetworkInterfaceEventListenerNative(long r);
	
	public boolean unregisterRemoteCameraEventListener() {
		return unregisterRemoteCameraEventListenerNative(objPtr);
	}
	private native boolean unregisterRemoteCameraEventListenerNative(long r);
	
	public boolean unregisterRemoteCameraFrameListener(RemoteCamera remoteCamera) {
		return unregisterRemoteCameraFrameListenerNative(objPtr, remoteCamera);
	}
	private native boolean unregisterRemoteCameraFrameListenerNative(long r, RemoteCamera remoteCamera);
	
	public boolean unregisterRemoteMicrophoneEnergyListener() {
		return unregisterRemoteMicrophoneEnergyListenerNative(objPtr);
	}
	private native boolean unregisterRemoteMicrophoneEnergyListenerNative(long r);
	
	public boolean unregisterRemoteMicrophoneEventListener() {
		return unregisterRemoteMicrophoneEventListenerNative(objPtr);
	}
	private native boolean unregisterRemoteMicrophoneEventListenerNative(long r);
	
	public boolean unregisterRemoteMicrophoneFrameListener(RemoteMicrophone remoteMicrophone) {
		return unregisterRemoteMicrophoneFrameListenerNative(objPtr, remoteMicrophone);
	}
	private native boolean unregisterRemoteMicrophoneFrameListenerNative(long r, RemoteMicrophone remoteMicrophone);
	
	public boolean unregisterRemoteRendererEventListener() {
		return unregisterRemoteRendererEventListenerNative(objPtr);
	}
	private native boolean unregisterRemoteRendererEventListenerNative(long r);
	
	public boolean unregisterRemoteSpeakerEventListener() {
		return unregisterRemoteSpeakerEventListenerNative(objPtr);
	}
	private native boolean unregisterRemoteSpeakerEventListenerNative(long r);
	
	public boolean unregisterRemoteWindowShareEventListener() {
		return unregisterRemoteWindowShareEventListenerNative(objPtr);
	}
	private native boolean unregisterRemoteWindowShareEventListenerNative(long r);
	
	public boolean unregisterRemoteWindowShareFrameListener(RemoteWindowShare remoteWindowShare) {
		return unregisterRemoteWindowShareFrameListenerNative(objPtr, remoteWindowShare);
	}
	private native boolean unregisterRemoteWindowShareFrameListenerNative(long r, RemoteWindowShare remoteWindowShare);
	
	public boolean validateLicenseKey(String licenseKey, Boolean valid) {
		// The boxed Boolean is handed to native code as an argument; the boolean returned is the
		// native call's result.
		return validateLicenseKeyNative(objPtr, licenseKey, valid);
	}
	private native boolean validateLicenseKeyNative(long r, String licenseKey, Boolean valid);
}
