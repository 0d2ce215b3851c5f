/*
 * Wraps a single native object, reached through the long handle kept in objPtr, and exposes its
 * operations as Java methods. Each of those methods passes that handle to a private native method
 * and returns the native result unchanged. Callbacks travel the other way. Connect and each
 * register method first store a Java listener in a field and then call native code. The public
 * event methods then forward each event to whatever listener the matching field holds, and skip it
 * while that field is null. The handle comes from one of the two constructors and is released at
 * most once by dispose, which finalize also calls.
 */
package com.mibevo.MibevoClient.Connector;

import com.mibevo.MibevoClient.Device.AudioFrame;
import com.mibevo.MibevoClient.Device.Device;
import com.mibevo.MibevoClient.Device.LocalCamera;
import com.mibevo.MibevoClient.Device.LocalMicrophone;
import com.mibevo.MibevoClient.Device.LocalMonitor;
import com.mibevo.MibevoClient.Device.LocalSpeaker;
import com.mibevo.MibevoClient.Device.LocalWindowShare;
import com.mibevo.MibevoClient.Device.RemoteCamera;
import com.mibevo.MibevoClient.Device.RemoteMicrophone;
import com.mibevo.MibevoClient.Device.RemoteWindowShare;
import com.mibevo.MibevoClient.Device.VideoFrame;
import com.mibevo.MibevoClient.Endpoint.ChatMessage;
import com.mibevo.MibevoClient.Endpoint.LogRecord;
import com.mibevo.MibevoClient.Endpoint.Participant;
import com.mibevo.MibevoClient.NetworkInterface;

import java.util.ArrayList;

// Connector is the highest-level class for MibevoClient applications.

public class Connector
{
	/**
	 * Handle of the native object behind this instance. It is returned by constructNative or
	 * constructCopyNative and passed as the first argument of every other native call. dispose
	 * resets it to zero, and zero is the value dispose tests, so destructNative runs at most once
	 * for a given handle.
	 */
	private long objPtr;
	/**
	 * Returns the raw handle so other code can pass it on, for example to the Connector(long)
	 * constructor. After dispose has run, this returns 0.
	 */
	public long GetObjectPtr(){ return objPtr; }

	/**
	 * Listener given to the latest connect call; onSuccess, onFailure and onDisconnected forward
	 * to it. Each connect call overwrites it, so only the most recent IConnect receives those
	 * three events. Before the first connect it is null, and the three events are dropped.
	 */
	private IConnect Connect;
	/**
	 * Each listener field holds at most one listener. It is set by the register method of the same
	 * name and read by the event methods that forward to it. Registering again overwrites the
	 * previous listener with no notice. The unregister methods call only native code and leave
	 * these fields holding their last listener until a later register call replaces them.
	 */
	private IRegisterResourceManagerEventListener RegisterResourceManagerEventListener;
	private IRegisterMessageEventListener RegisterMessageEventListener;
	private IRegisterParticipantEventListener RegisterParticipantEventListener;
	private IRegisterRemoteCameraEventListener RegisterRemoteCameraEventListener;
	/**
	 * A single field serves every remote camera. registerRemoteCameraFrameListener names one
	 * camera, yet onRemoteCameraFrame always forwards to this field. If two cameras are registered
	 * with different listeners, frames from either camera that reach onRemoteCameraFrame go to the
	 * listener registered last; the RemoteCamera argument is the only way to tell them apart.
	 */
	private IRegisterRemoteCameraFrameListener RegisterRemoteCameraFrameListener;
	private IRegisterRecorderInCallEventListener RegisterRecorderInCallEventListener;
	private IRegisterNetworkInterfaceEventListener	RegisterNetworkInterfaceEventListener;
	private IRegisterLocalCameraEventListener RegisterLocalCameraEventListener;
	/**
	 * The same single-slot rule holds for the local camera, local monitor, local and remote window
	 * share, and local and remote microphone frame fields. Each register call for a particular
	 * device replaces the one listener shared by all devices of that kind.
	 */
	private IRegisterLocalCameraFrameListener RegisterLocalCameraFrameListener;
	private IRegisterLocalMicrophoneEventListener RegisterLocalMicrophoneEventListener;
	/**
	 * registerLocalMicrophoneEnergyListener takes no device argument. The listener therefore
	 * learns which microphone an energy value belongs to only from the LocalMicrophone that
	 * onLocalMicrophoneEnergy passes along.
	 */
	private IRegisterLocalMicrophoneEnergyListener RegisterLocalMicrophoneEnergyListener;
	private IRegisterLocalMicrophoneFrameListener RegisterLocalMicrophoneFrameListener;
	private IRegisterLocalSpeakerEventListener RegisterLocalSpeakerEventListener;
	private IRegisterLocalMonitorEventListener RegisterLocalMonitorEventListener;
	private IRegisterLocalMonitorFrameListener RegisterLocalMonitorFrameListener;
	private IRegisterLocalWindowShareEventListener RegisterLocalWindowShareEventListener;
	private IRegisterLocalWindowShareFrameListener RegisterLocalWindowShareFrameListener;
	private IRegisterRemoteMicrophoneEventListener RegisterRemoteMicrophoneEventListener;
	private IRegisterRemoteMicrophoneEnergyListener RegisterRemoteMicrophoneEnergyListener;
	private IRegisterRemoteMicrophoneFrameListener RegisterRemoteMicrophoneFrameListener;
	private IRegisterRemoteWindowShareEventListener RegisterRemoteWindowShareEventListener;
	private IRegisterRemoteWindowShareFrameListener RegisterRemoteWindowShareFrameListener;
	/**
	 * The filter string given with this listener goes only to native code. On the Java side, onLog
	 * forwards every LogRecord it receives without any filtering.
	 */
	private IRegisterLogEventListener RegisterLogEventListener;
	/**
	 * Receives onWebProxyCredentialsRequest, which carries no arguments. In this class, the method
	 * that takes web proxy address, username and credentials is setWebProxyAddressCredentials.
	 */
	private IRegisterWebProxyEventListener RegisterWebProxyEventListener;

	/**
	 * Layout choice passed to the first constructor and to assignViewToCompositeRenderer. The enum
	 * object itself is handed to native code.
	 */
	public enum ConnectorViewStyle{
		MIBEVO_CONNECTORVIEWSTYLE_Default,
		MIBEVO_CONNECTORVIEWSTYLE_Tiles,
	};
	/**
	 * Value set through setCpuTradeOffProfile and read back through getCpuTradeOffProfile. Both
	 * pass the enum object across the native boundary, and the Java side keeps no copy.
	 */
	public enum ConnectorTradeOffProfile{
		MIBEVO_CONNECTORTRADEOFFPROFILE_High,
		MIBEVO_CONNECTORTRADEOFFPROFILE_Medium,
		MIBEVO_CONNECTORTRADEOFFPROFILE_Low,
	};
	/**
	 * Value returned by getState. The Java code stores no state of its own, so every getState call
	 * asks native code again instead of reading a cached field.
	 */
	public enum ConnectorState{
		MIBEVO_CONNECTORSTATE_Idle,
		MIBEVO_CONNECTORSTATE_Ready,
		MIBEVO_CONNECTORSTATE_EstablishingConnection,
		MIBEVO_CONNECTORSTATE_FindingResource,
		MIBEVO_CONNECTORSTATE_ConnectingToResource,
		MIBEVO_CONNECTORSTATE_EnablingMedia,
		MIBEVO_CONNECTORSTATE_Connected,
	};
	/**
	 * Argument of setMode, passed through to setModeNative unchanged.
	 */
	public enum ConnectorMode{
		MIBEVO_CONNECTORMODE_Default,
		MIBEVO_CONNECTORMODE_Foreground,
		MIBEVO_CONNECTORMODE_Background,
	};
	/**
	 * Reason delivered to IConnect.onFailure through the onFailure event method. onSuccess, by
	 * contrast, carries no value.
	 */
	public enum ConnectorFailReason{
		MIBEVO_CONNECTORFAILREASON_ConnectionFailed,
		MIBEVO_CONNECTORFAILREASON_ConnectionLost,
		MIBEVO_CONNECTORFAILREASON_ConnectionTimeout,
		MIBEVO_CONNECTORFAILREASON_NoResponse,
		MIBEVO_CONNECTORFAILREASON_Terminated,
		MIBEVO_CONNECTORFAILREASON_InvalidToken,
		MIBEVO_CONNECTORFAILREASON_UnableToCreateResource,
		MIBEVO_CONNECTORFAILREASON_NoResponseFromResource,
		MIBEVO_CONNECTORFAILREASON_InvalidResourceId,
		MIBEVO_CONNECTORFAILREASON_ResourceFull,
		MIBEVO_CONNECTORFAILREASON_NotMember,
		MIBEVO_CONNECTORFAILREASON_Banned,
		MIBEVO_CONNECTORFAILREASON_MediaNotEnabled,
		MIBEVO_CONNECTORFAILREASON_MediaFailed,
		MIBEVO_CONNECTORFAILREASON_MiscLocalError,
		MIBEVO_CONNECTORFAILREASON_MiscRemoteError,
		MIBEVO_CONNECTORFAILREASON_MiscError,
	};
	/**
	 * Reason delivered through onDisconnected. Several names match constants of
	 * ConnectorFailReason, but it is a separate enum type. Converting between the two therefore
	 * needs an explicit mapping, such as by name, and not a cast.
	 */
	public enum ConnectorDisconnectReason{
		MIBEVO_CONNECTORDISCONNECTREASON_Disconnected,
		MIBEVO_CONNECTORDISCONNECTREASON_ConnectionLost,
		MIBEVO_CONNECTORDISCONNECTREASON_ConnectionTimeout,
		MIBEVO_CONNECTORDISCONNECTREASON_NoResponse,
		MIBEVO_CONNECTORDISCONNECTREASON_Terminated,
		MIBEVO_CONNECTORDISCONNECTREASON_MiscLocalError,
		MIBEVO_CONNECTORDISCONNECTREASON_MiscRemoteError,
		MIBEVO_CONNECTORDISCONNECTREASON_MiscError,
	};
	/**
	 * Used only as the last parameter of setTURNAddressCredentials, where it travels to native
	 * code unchanged.
	 */
	public enum ConnectorBaseTransportType {
		MIBEVO_CONNECTORBASETRANSPORTTYPE_TLS,
		MIBEVO_CONNECTORBASETRANSPORTTYPE_TCP,
		MIBEVO_CONNECTORBASETRANSPORTTYPE_UDP,
	};

	/* Register Interfaces */
		public interface IConnect {
			/**
			 * Outcome callbacks for connect, reached through the event methods of the same names.
			 * onFailure and onDisconnected each carry their own reason enum; onSuccess carries
			 * nothing.
			 */
			void onDisconnected(ConnectorDisconnectReason reason);
			void onFailure(ConnectorFailReason reason);
			void onSuccess();
		}
		/**
		 * Single callback with no arguments, stored by registerWebProxyEventListener and invoked
		 * through onWebProxyCredentialsRequest.
		 */
		public interface IRegisterWebProxyEventListener {
			void onWebProxyCredentialsRequest();
		}
		public interface IRegisterResourceManagerEventListener {
			/**
			 * Four int figures and one max-sources int are forwarded by
			 * onAvailableResourcesChanged and onMaxRemoteSourcesChanged exactly as received. The
			 * Java side checks no range.
			 */
			void onAvailableResourcesChanged(int cpuEncode, int cpuDecode, int bandwidthSend, int bandwidthReceive);
			void onMaxRemoteSourcesChanged(int value);
		}
		public interface IRegisterRemoteWindowShareFrameListener {
		   /**
		    * Receives each frame together with the share it came from and the participant that
		    * owns it. Because one listener serves all remote shares, the first two arguments
		    * identify the source.
		    */
		   void onRemoteWindowShareFrame(RemoteWindowShare remoteWindowShare, Participant participant, VideoFrame videoFrame);
		}
		public interface IRegisterRemoteWindowShareEventListener {
			/**
			 * Added, removed and state-update events for remote window shares, each paired with
			 * the owning participant. They are stored by registerRemoteWindowShareEventListener.
			 */
			void onRemoteWindowShareAdded(RemoteWindowShare remoteWindowShare, Participant participant);
		    void onRemoteWindowShareRemoved(RemoteWindowShare remoteWindowShare, Participant participant);
		    void onRemoteWindowShareStateUpdated(RemoteWindowShare remoteWindowShare, Participant participant, Device.DeviceState state);
		}
		public interface IRegisterRemoteMicrophoneFrameListener {
		   /**
		    * Per-frame audio callback. Its register call takes a RemoteMicrophone but no size or
		    * interval limits, unlike the video frame listeners.
		    */
		   void onRemoteMicrophoneFrame(RemoteMicrophone remoteMicrophone, Participant participant, AudioFrame audioFrame);
		}
		public interface IRegisterRemoteMicrophoneEventListener {
			/**
			 * Added, removed and state-update events for remote microphones, each paired with the
			 * owning participant.
			 */
			void onRemoteMicrophoneAdded(RemoteMicrophone remoteMicrophone, Participant participant);
		    void onRemoteMicrophoneRemoved(RemoteMicrophone remoteMicrophone, Participant participant);
		    void onRemoteMicrophoneStateUpdated(RemoteMicrophone remoteMicrophone, Participant participant, Device.DeviceState state);
		}
		public interface IRegisterRemoteMicrophoneEnergyListener {
		   /**
		    * The energy value arrives as a plain int, forwarded unchanged with the microphone and
		    * its participant.
		    */
		   void onRemoteMicrophoneEnergy(RemoteMicrophone remoteMicrophone, Participant participant, int energy);
		}
		public interface IRegisterRemoteCameraFrameListener {
		   /**
		    * Per-frame video callback for remote cameras. Its register call also sets a maximum
		    * width, height and frame interval on the native side.
		    */
		   void onRemoteCameraFrame(RemoteCamera remoteCamera, Participant participant, VideoFrame videoFrame);
		}
		public interface IRegisterRemoteCameraEventListener {
		    /**
		     * Added, removed and state-update events for remote cameras. The state-update event
		     * carries a Device.DeviceState.
		     */
		    void onRemoteCameraAdded(RemoteCamera remoteCamera, Participant participant);
		    void onRemoteCameraRemoved(RemoteCamera remoteCamera, Participant participant);
		    void onRemoteCameraStateUpdated(RemoteCamera remoteCamera, Participant participant, Device.DeviceState state);
		}
		public interface IRegisterRecorderInCallEventListener {
			/**
			 * One boolean, forwarded by the event method recorderInCall, which unlike the others
			 * has no "on" prefix.
			 */
			void recorderInCall(boolean state);
		}
		public interface IRegisterParticipantEventListener {
			/**
			 * onDynamicParticipantChanged hands the listener the same ArrayList object the event
			 * method received. The Java code makes no copy, so changes the listener makes to that
			 * list are changes to the caller's list.
			 */
			void onDynamicParticipantChanged(ArrayList<Participant> participants);
			void onLoudestParticipantChanged(Participant participant, boolean audioOnly);
			void onParticipantJoined(Participant participant);
			void onParticipantLeft(Participant participant);
		}
		public interface IRegisterNetworkInterfaceEventListener {
		    /**
		     * Added, removed, selected and state-update events for network interfaces. The
		     * selected event also carries a NetworkInterfaceTransportType.
		     */
		    void onNetworkInterfaceAdded(NetworkInterface networkInterface);
		    void onNetworkInterfaceRemoved(NetworkInterface networkInterface);
		    void onNetworkInterfaceSelected(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceTransportType transportType);
		    void onNetworkInterfaceStateUpdated(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceState state);
		}
		public interface IRegisterMessageEventListener {
			/**
			 * Incoming chat callback. It receives the sending Participant and the ChatMessage as
			 * delivered to onChatMessageReceived.
			 */
			void onChatMessageReceived(Participant participant, ChatMessage chatMessage);
		}
		public interface IRegisterLogEventListener {
			/**
			 * Log callback. The filter passed at registration affects only native code, not this
			 * forwarding.
			 */
			void onLog(LogRecord logRecord);
		}
		public interface IRegisterLocalWindowShareFrameListener {
			/**
			 * Per-frame video callback for the local window share. Its register call sets size and
			 * interval limits like the other video frame listeners.
			 */
			void onLocalWindowShareFrame(LocalWindowShare	localWindowShare, VideoFrame videoFrame);
		}
		public interface IRegisterLocalWindowShareEventListener {
			/**
			 * Local window share events. Unlike remote devices, local ones also report a selected
			 * event, and no participant is attached.
			 */
			void onLocalWindowShareAdded(LocalWindowShare	localWindowShare);
			void onLocalWindowShareRemoved(LocalWindowShare	localWindowShare);
			void onLocalWindowShareSelected(LocalWindowShare	localWindowShare);
			void onLocalWindowShareStateUpdated(LocalWindowShare localWindowShare, Device.DeviceState state);
		}
		public interface IRegisterLocalSpeakerEventListener {
		    /**
		     * Local speaker events: added, removed, selected and state update.
		     */
		    void onLocalSpeakerAdded(LocalSpeaker localSpeaker);
		    void onLocalSpeakerRemoved(LocalSpeaker localSpeaker);
		    void onLocalSpeakerSelected(LocalSpeaker localSpeaker);
		    void onLocalSpeakerStateUpdated(LocalSpeaker localSpeaker, Device.DeviceState state);
		}
		public interface IRegisterLocalMonitorFrameListener {
			/**
			 * Per-frame video callback for a local monitor, registered with maximum width, height
			 * and interval.
			 */
			void onLocalMonitorFrame(LocalMonitor localMonitor, VideoFrame videoFrame);
		}
		public interface IRegisterLocalMonitorEventListener {
		    /**
		     * Local monitor events: added, removed, selected and state update.
		     */
		    void onLocalMonitorAdded(LocalMonitor localMonitor);
			void onLocalMonitorRemoved(LocalMonitor localMonitor);
			void onLocalMonitorSelected(LocalMonitor localMonitor);
			void onLocalMonitorStateUpdated(LocalMonitor localMonitor, Device.DeviceState state);
		}
		public interface IRegisterLocalMicrophoneFrameListener {
		   /**
		    * Per-frame audio callback for a local microphone. Registration takes the microphone
		    * only, with no limits.
		    */
		   void onLocalMicrophoneFrame(LocalMicrophone localMicrophone, AudioFrame audioFrame);
		}
		public interface IRegisterLocalMicrophoneEventListener {
			/**
			 * Local microphone events: added, removed, selected and state update.
			 */
			void onLocalMicrophoneAdded(LocalMicrophone localMicrophone);
		    void onLocalMicrophoneRemoved(LocalMicrophone localMicrophone);
		    void onLocalMicrophoneSelected(LocalMicrophone localMicrophone);
		    void onLocalMicrophoneStateUpdated(LocalMicrophone localMicrophone, Device.DeviceState state);
		}
		public interface IRegisterLocalMicrophoneEnergyListener {
		   /**
		    * Energy callback for local microphones. The value is an int passed through unchanged.
		    */
		   void onLocalMicrophoneEnergy(LocalMicrophone localMicrophone, int energy);
		}
		public interface IRegisterLocalCameraFrameListener {
		   /**
		    * Per-frame video callback for a local camera, registered with maximum width, height
		    * and interval.
		    */
		   void onLocalCameraFrame(LocalCamera localCamera, VideoFrame videoFrame);
		}
		public interface IRegisterLocalCameraEventListener {
			/**
			 * Local camera events: added, removed, selected and state update.
			 */
			void onLocalCameraAdded(LocalCamera localCamera);
		    void onLocalCameraRemoved(LocalCamera localCamera);
		    void onLocalCameraSelected(LocalCamera localCamera);
		    void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState state);
		}
		/* Events */
		public void onAvailableResourcesChanged(int cpuEncode, int cpuDecode, int bandwidthSend, int bandwidthReceive) { if(RegisterResourceManagerEventListener!=null) this.RegisterResourceManagerEventListener.onAvailableResourcesChanged(cpuEncode,cpuDecode,bandwidthSend,bandwidthReceive); }
		/**
		 * Every event method follows one pattern. It reads the listener field for its category
		 * and, only if that field is non-null, calls the method of the same name with the same
		 * arguments. Events that arrive before a register call, or after a field was never set,
		 * are dropped without error.
		 */
		public void onChatMessageReceived(Participant participant, ChatMessage chatMessage) { if(RegisterMessageEventListener!=null) this.RegisterMessageEventListener.onChatMessageReceived(participant,chatMessage); }
		/**
		 * Reads the Connect field. It is null until connect has been called, and until then
		 * disconnect events are dropped.
		 */
		public void onDisconnected(ConnectorDisconnectReason reason) { if(Connect!=null) this.Connect.onDisconnected(reason); }
		/**
		 * The participant list is passed by reference, not copied.
		 */
		public void onDynamicParticipantChanged(ArrayList<Participant> participants) { if(RegisterParticipantEventListener!=null) this.RegisterParticipantEventListener.onDynamicParticipantChanged(participants); }
		/**
		 * Failure reports go to the same IConnect that receives onSuccess, so a listener sees
		 * exactly one field serving all connect outcomes.
		 */
		public void onFailure(ConnectorFailReason reason) { if(Connect!=null) this.Connect.onFailure(reason); }
		public void onLocalCameraAdded(LocalCamera localCamera) { if(RegisterLocalCameraEventListener!=null) this.RegisterLocalCameraEventListener.onLocalCameraAdded(localCamera); }
		/**
		 * Forwards to the single local camera frame field, whichever camera the frame came from.
		 */
		public void onLocalCameraFrame(LocalCamera localCamera, VideoFrame videoFrame) { if(RegisterLocalCameraFrameListener!=null) this.RegisterLocalCameraFrameListener.onLocalCameraFrame(localCamera,videoFrame); }
		public void onLocalCameraRemoved(LocalCamera localCamera) { if(RegisterLocalCameraEventListener!=null) this.RegisterLocalCameraEventListener.onLocalCameraRemoved(localCamera); }
		public void onLocalCameraSelected(LocalCamera localCamera) { if(RegisterLocalCameraEventListener!=null) this.RegisterLocalCameraEventListener.onLocalCameraSelected(localCamera); }
		public void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState state) { if(RegisterLocalCameraEventListener!=null) this.RegisterLocalCameraEventListener.onLocalCameraStateUpdated(localCamera,state); }
		public void onLocalMicrophoneAdded(LocalMicrophone localMicrophone) { if(RegisterLocalMicrophoneEventListener!=null) this.RegisterLocalMicrophoneEventListener.onLocalMicrophoneAdded(localMicrophone); }
		/**
		 * Forwards energy with its microphone so a single listener can tell sources apart.
		 */
		public void onLocalMicrophoneEnergy(LocalMicrophone localMicrophone, int energy) { if(RegisterLocalMicrophoneEnergyListener!=null) this.RegisterLocalMicrophoneEnergyListener.onLocalMicrophoneEnergy(localMicrophone,energy); }
		/**
		 * Forwards to the single local microphone frame field, shared by all microphones
		 * registered for frames.
		 */
		public void onLocalMicrophoneFrame(LocalMicrophone localMicrophone, AudioFrame audioFrame) { if(RegisterLocalMicrophoneFrameListener!=null) this.RegisterLocalMicrophoneFrameListener.onLocalMicrophoneFrame(localMicrophone,audioFrame); }
		public void onLocalMicrophoneRemoved(LocalMicrophone localMicrophone) { if(RegisterLocalMicrophoneEventListener!=null) this.RegisterLocalMicrophoneEventListener.onLocalMicrophoneRemoved(localMicrophone); }
		public void onLocalMicrophoneSelected(LocalMicrophone localMicrophone) { if(RegisterLocalMicrophoneEventListener!=null) this.RegisterLocalMicrophoneEventListener.onLocalMicrophoneSelected(localMicrophone); }
		public void onLocalMicrophoneStateUpdated(LocalMicrophone localMicrophone, Device.DeviceState state) { if(RegisterLocalMicrophoneEventListener!=null) this.RegisterLocalMicrophoneEventListener.onLocalMicrophoneStateUpdated(localMicrophone,state); }
		public void onLocalMonitorAdded(LocalMonitor localMonitor) { if(RegisterLocalMonitorEventListener!=null) this.RegisterLocalMonitorEventListener.onLocalMonitorAdded(localMonitor); }
		/**
		 * Forwards to the single local monitor frame field.
		 */
		public void onLocalMonitorFrame(LocalMonitor localMonitor, VideoFrame videoFrame) { if(RegisterLocalMonitorFrameListener!=null) this.RegisterLocalMonitorFrameListener.onLocalMonitorFrame(localMonitor,videoFrame); }
		public void onLocalMonitorRemoved(LocalMonitor localMonitor) { if(RegisterLocalMonitorEventListener!=null) this.RegisterLocalMonitorEventListener.onLocalMonitorRemoved(localMonitor); }
		public void onLocalMonitorSelected(LocalMonitor localMonitor) { if(RegisterLocalMonitorEventListener!=null) this.RegisterLocalMonitorEventListener.onLocalMonitorSelected(localMonitor); }
		public void onLocalMonitorStateUpdated(LocalMonitor localMonitor, Device.DeviceState state) { if(RegisterLocalMonitorEventListener!=null) this.RegisterLocalMonitorEventListener.onLocalMonitorStateUpdated(localMonitor,state); }
		public void onLocalSpeakerAdded(LocalSpeaker localSpeaker) { if(RegisterLocalSpeakerEventListener!=null) this.RegisterLocalSpeakerEventListener.onLocalSpeakerAdded(localSpeaker); }
		public void onLocalSpeakerRemoved(LocalSpeaker localSpeaker) { if(RegisterLocalSpeakerEventListener!=null) this.RegisterLocalSpeakerEventListener.onLocalSpeakerRemoved(localSpeaker); }
		public void onLocalSpeakerSelected(LocalSpeaker localSpeaker) { if(RegisterLocalSpeakerEventListener!=null) this.RegisterLocalSpeakerEventListener.onLocalSpeakerSelected(localSpeaker); }
		public void onLocalSpeakerStateUpdated(LocalSpeaker localSpeaker, Device.DeviceState state) { if(RegisterLocalSpeakerEventListener!=null) this.RegisterLocalSpeakerEventListener.onLocalSpeakerStateUpdated(localSpeaker,state); }
		public void onLocalWindowShareAdded(LocalWindowShare localWindowShare) { if(RegisterLocalWindowShareEventListener!=null) this.RegisterLocalWindowShareEventListener.onLocalWindowShareAdded(localWindowShare); }
		/**
		 * Forwards to the single local window share frame field.
		 */
		public void onLocalWindowShareFrame(LocalWindowShare localWindowShare, VideoFrame videoFrame) { if(RegisterLocalWindowShareFrameListener!=null) this.RegisterLocalWindowShareFrameListener.onLocalWindowShareFrame(localWindowShare,videoFrame); }
		public void onLocalWindowShareRemoved(LocalWindowShare localWindowShare) { if(RegisterLocalWindowShareEventListener!=null) this.RegisterLocalWindowShareEventListener.onLocalWindowShareRemoved(localWindowShare);	}
		public void onLocalWindowShareSelected(LocalWindowShare localWindowShare) { if(RegisterLocalWindowShareEventListener!=null) this.RegisterLocalWindowShareEventListener.onLocalWindowShareSelected(localWindowShare); }
		public void onLocalWindowShareStateUpdated(LocalWindowShare localWindowShare, Device.DeviceState state) { if(RegisterLocalWindowShareEventListener!=null) this.RegisterLocalWindowShareEventListener.onLocalWindowShareStateUpdated(localWindowShare,state); }
		/**
		 * No filtering happens here; every record reaching this method goes to the log listener.
		 */
		public void onLog(LogRecord logRecord) { if(RegisterLogEventListener!=null) this.RegisterLogEventListener.onLog(logRecord); }
		/**
		 * The audioOnly flag is forwarded as received next to the loudest participant.
		 */
		public void onLoudestParticipantChanged(Participant participant, boolean audioOnly) { if(RegisterParticipantEventListener!=null) this.RegisterParticipantEventListener.onLoudestParticipantChanged(participant,audioOnly); }
		/**
		 * Shares its listener field with onAvailableResourcesChanged. Both resource events go to
		 * the same IRegisterResourceManagerEventListener.
		 */
		public void onMaxRemoteSourcesChanged(int value) { if(RegisterResourceManagerEventListener!=null) this.RegisterResourceManagerEventListener.onMaxRemoteSourcesChanged(value); }
		public void onNetworkInterfaceAdded(NetworkInterface networkInterface) { if(RegisterNetworkInterfaceEventListener!=null) this.RegisterNetworkInterfaceEventListener.onNetworkInterfaceAdded(networkInterface); }
		public void onNetworkInterfaceRemoved(NetworkInterface networkInterface) { if(RegisterNetworkInterfaceEventListener!=null) this.RegisterNetworkInterfaceEventListener.onNetworkInterfaceRemoved(networkInterface); }
		/**
		 * Carries the chosen transport type alongside the interface. The other three network
		 * interface events carry at most a state.
		 */
		public void onNetworkInterfaceSelected(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceTransportType transportType) { if(RegisterNetworkInterfaceEventListener!=null) this.RegisterNetworkInterfaceEventListener.onNetworkInterfaceSelected(networkInterface,transportType); }
		public void onNetworkInterfaceStateUpdated(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceState state) { if(RegisterNetworkInterfaceEventListener!=null) this.RegisterNetworkInterfaceEventListener.onNetworkInterfaceStateUpdated(networkInterface,state); }
		/**
		 * Joined and left events both go to the participant listener that also receives loudest
		 * and dynamic changes.
		 */
		public void onParticipantJoined(Participant participant) { if(RegisterParticipantEventListener!=null) this.RegisterParticipantEventListener.onParticipantJoined(participant); }
		public void onParticipantLeft(Participant participant) { if(RegisterParticipantEventListener!=null) this.RegisterParticipantEventListener.onParticipantLeft(participant); }
		public void onRemoteCameraAdded(RemoteCamera remoteCamera, Participant participant) { if(RegisterRemoteCameraEventListener!=null) this.RegisterRemoteCameraEventListener.onRemoteCameraAdded(remoteCamera,participant);}
		/**
		 * Forwards to the one remote camera frame field, so the RemoteCamera and Participant
		 * arguments are what identify the source.
		 */
		public void onRemoteCameraFrame(RemoteCamera remoteCamera, Participant participant, VideoFrame videoFrame) { if(RegisterRemoteCameraFrameListener!=null) this.RegisterRemoteCameraFrameListener.onRemoteCameraFrame(remoteCamera,participant,videoFrame); }
		public void onRemoteCameraRemoved(RemoteCamera remoteCamera, Participant participant) { if(RegisterRemoteCameraEventListener!=null) this.RegisterRemoteCameraEventListener.onRemoteCameraRemoved(remoteCamera,participant);}
		public void onRemoteCameraStateUpdated(RemoteCamera remoteCamera, Participant participant, Device.DeviceState state) { if(RegisterRemoteCameraEventListener!=null) this.RegisterRemoteCameraEventListener.onRemoteCameraStateUpdated(remoteCamera,participant,state); }
		public void onRemoteMicrophoneAdded(RemoteMicrophone remoteMicrophone, Participant participant) { if(RegisterRemoteMicrophoneEventListener!=null) this.RegisterRemoteMicrophoneEventListener.onRemoteMicrophoneAdded(remoteMicrophone,participant);}
		/**
		 * Remote energy events include the participant, unlike local ones.
		 */
		public void onRemoteMicrophoneEnergy(RemoteMicrophone remoteMicrophone, Participant participant, int energy) { if(RegisterRemoteMicrophoneEnergyListener!=null) this.RegisterRemoteMicrophoneEnergyListener.onRemoteMicrophoneEnergy(remoteMicrophone,participant,energy); }
		/**
		 * Forwards to the single remote microphone frame field.
		 */
		public void onRemoteMicrophoneFrame(RemoteMicrophone remoteMicrophone, Participant participant, AudioFrame audioFrame) { if(RegisterRemoteMicrophoneFrameListener!=null) this.RegisterRemoteMicrophoneFrameListener.onRemoteMicrophoneFrame(remoteMicrophone,participant,audioFrame); }
		public void onRemoteMicrophoneRemoved(RemoteMicrophone remoteMicrophone, Participant participant) { if(RegisterRemoteMicrophoneEventListener!=null) this.RegisterRemoteMicrophoneEventListener.onRemoteMicrophoneRemoved(remoteMicrophone,participant);}
		public void onRemoteMicrophoneStateUpdated(RemoteMicrophone remoteMicrophone, Participant participant, Device.DeviceState state) { if(RegisterRemoteMicrophoneEventListener!=null) this.RegisterRemoteMicrophoneEventListener.onRemoteMicrophoneStateUpdated(remoteMicrophone,participant,state); }
		public void onRemoteWindowShareAdded(RemoteWindowShare remoteWindowShare, Participant participant) { if(RegisterRemoteWindowShareEventListener!=null) this.RegisterRemoteWindowShareEventListener.onRemoteWindowShareAdded(remoteWindowShare,participant);}
		/**
		 * Forwards to the single remote window share frame field.
		 */
		public void onRemoteWindowShareFrame(RemoteWindowShare remoteWindowShare, Participant participant, VideoFrame videoFrame) { if(RegisterRemoteWindowShareFrameListener!=null) this.RegisterRemoteWindowShareFrameListener.onRemoteWindowShareFrame(remoteWindowShare,participant,videoFrame); }
		public void onRemoteWindowShareRemoved(RemoteWindowShare remoteWindowShare, Participant participant) { if(RegisterRemoteWindowShareEventListener!=null) this.RegisterRemoteWindowShareEventListener.onRemoteWindowShareRemoved(remoteWindowShare,participant);}
		public void onRemoteWindowShareStateUpdated(RemoteWindowShare remoteWindowShare, Participant participant, Device.DeviceState state) { if(RegisterRemoteWindowShareEventListener!=null) this.RegisterRemoteWindowShareEventListener.onRemoteWindowShareStateUpdated(remoteWindowShare,participant,state); }
		/**
		 * Uses the same Connect field as onFailure and onDisconnected.
		 */
		public void onSuccess() { if(Connect!=null) this.Connect.onSuccess(); }
		/**
		 * No arguments are passed. The listener has to supply credentials through
		 * setWebProxyAddressCredentials if it responds.
		 */
		public void onWebProxyCredentialsRequest() { if(RegisterWebProxyEventListener!=null) this.RegisterWebProxyEventListener.onWebProxyCredentialsRequest(); }
		/**
		 * Forwards the recorder boolean. Its name lacks the "on" prefix the other event methods
		 * use.
		 */
		public void recorderInCall(boolean state) { if(RegisterRecorderInCallEventListener!=null) this.RegisterRecorderInCallEventListener.recorderInCall(state); }

	/* Exposed Methods */
	public	Connector(java.lang.Object viewId,
					  ConnectorViewStyle connectorViewStyle,
					  int remoteParticipants,
					  java.lang.String logFileFilter,
					  java.lang.String logFileName,
					  long userData) { objPtr=constructNative(viewId,connectorViewStyle,remoteParticipants,logFileFilter,logFileName,userData); }
	/**
	 * Takes its handle from constructCopyNative applied to an existing native pointer, such as one
	 * from GetObjectPtr. All listener fields of the new Java object start null, so no listener of
	 * the source instance is carried over.
	 */
	public	Connector(long rPtr) { objPtr=constructCopyNative(rPtr); }
	/**
	 * Runs dispose when the garbage collector finalizes this object. The finally block makes
	 * super.finalize run even if dispose throws. Since dispose is protected, code outside this
	 * package that does not subclass Connector cannot call it, and the native object then lives
	 * until finalization.
	 */
	protected	void finalize() throws Throwable { try { dispose(); } finally { super.finalize(); } }
	/**
	 * The zero check skips destructNative when the handle was never set or was already released.
	 * Resetting to zero afterwards makes a second dispose, for example explicit and then from
	 * finalize, a no-op.
	 */
	protected void	dispose() { if(objPtr!=0) { destructNative(objPtr); } objPtr=0; }
	/**
	 * Takes the same view style and participant count as the first constructor, applied to another
	 * view object.
	 */
	public		boolean assignViewToCompositeRenderer(java.lang.Object viewId,
													  ConnectorViewStyle connectorViewStyle,
													  int remoteParticipants) { return assignViewToCompositeRendererNative(objPtr,viewId,connectorViewStyle,remoteParticipants); }
	/**
	 * The two flags and the camera go to native code unchanged. The view object is passed as a
	 * plain Object, so its type is not checked in Java.
	 */
	public		boolean assignViewToLocalCamera(java.lang.Object viewId,
												LocalCamera localCamera,
												boolean displayCropped,
												boolean allowZoom) { return assignViewToLocalCameraNative(objPtr,viewId,localCamera,displayCropped,allowZoom); }
	public		boolean assignViewToRemoteCamera(java.lang.Object viewId,
												 RemoteCamera remoteCamera,
												 boolean displayCropped,
												 boolean allowZoom) { return assignViewToRemoteCameraNative(objPtr,viewId,remoteCamera,displayCropped,allowZoom); }
	public		boolean assignViewToRemoteWindowShare(java.lang.Object viewId,
												 RemoteWindowShare remoteWindowShare,
												 boolean displayCropped,
												 boolean allowZoom) { return assignViewToRemoteWindowShareNative(objPtr,viewId,remoteWindowShare,displayCropped,allowZoom); }
	/**
	 * Stores the IConnect before calling native code, so the field is already set for any outcome
	 * event after the native call starts. The listener stays stored even if connectNative returns
	 * false.
	 */
	public		boolean connect(java.lang.String host,
								java.lang.String token,
								java.lang.String displayName,
								java.lang.String resourceId,
								Connector.IConnect connect) { this.Connect = connect; return connectNative(objPtr,host,token,displayName,resourceId); }
	/**
	 * Each cycle method returns the native boolean directly, with no Java-side state about which
	 * device is current.
	 */
	public		boolean cycleCamera() { return cycleCameraNative(objPtr); }
	public		boolean cycleMicrophone() { return cycleMicrophoneNative(objPtr); }
	public		boolean cycleSpeaker() { return cycleSpeakerNative(objPtr); }
	/**
	 * disable, disableDebug and disconnect return nothing, so callers get no success indication
	 * from them.
	 */
	public		void	disable() { disableNative(objPtr); }
	public		void	disableDebug() { disableDebugNative(objPtr); }
	/**
	 * Leaves the Connect field set, so a later onDisconnected still reaches the listener from the
	 * last connect.
	 */
	public		void	disconnect() { disconnectNative(objPtr); }
	/**
	 * The port and log filter go to native code unchecked. enableDebug returns the native result,
	 * while disableDebug returns none.
	 */
	public		boolean enableDebug(int port,
									java.lang.String logFilter) { return enableDebugNative(objPtr, port, logFilter); }
	/**
	 * Reads the profile from native code each time, matching whatever setCpuTradeOffProfile last
	 * changed there.
	 */
	public		ConnectorTradeOffProfile getCpuTradeOffProfile(){ return getCpuTradeOffProfileNative(objPtr); }
	public      ConnectorState getState() { return getStateNative(objPtr); }
	/**
	 * Returns the native string as is. The Java code does not parse or validate it as JSON.
	 */
	public		java.lang.String getStatsJson() { return getStatsJsonNative(objPtr); }
	/**
	 * Two version strings come from native code. This class neither builds nor trims them.
	 */
	public		java.lang.String getVersion() { return getVersionNative(objPtr); }
	public		java.lang.String getVersionWithoutBuildNumber() { return getVersionWithoutBuildNumberNative(objPtr); }
	/**
	 * Returns the native result for hiding the given view object.
	 */
	public		boolean hideView(java.lang.Object viewId) { return hideViewNative(objPtr,viewId); }
	/**
	 * Every register method stores the listener first and then calls the native register. The
	 * field keeps the new listener even when the native call returns false.
	 */
	public		boolean registerLocalCameraEventListener(IRegisterLocalCameraEventListener RegEventListener) { this.RegisterLocalCameraEventListener = RegEventListener; return registerLocalCameraEventListenerNative(objPtr); }
	/**
	 * Width, height and interval limits are passed unchanged. The interval is a long, while width
	 * and height are ints, and none is range-checked here.
	 */
	public		boolean registerLocalCameraFrameListener(IRegisterLocalCameraFrameListener RegEventListener, LocalCamera localCamera, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame) { this.RegisterLocalCameraFrameListener = RegEventListener; return registerLocalCameraFrameListenerNative(objPtr,localCamera,maxWidthFrame,maxHeightFrame,maxIntervalFrame); }
	public		boolean registerLocalMicrophoneEnergyListener(IRegisterLocalMicrophoneEnergyListener RegEventListener) { this.RegisterLocalMicrophoneEnergyListener = RegEventListener; return registerLocalMicrophoneEnergyListenerNative(objPtr); }
	public		boolean registerLocalMicrophoneEventListener(IRegisterLocalMicrophoneEventListener RegEventListener) { this.RegisterLocalMicrophoneEventListener = RegEventListener; return registerLocalMicrophoneEventListenerNative(objPtr); }
	/**
	 * Microphone frame registration takes only the device, with no size or interval limits.
	 */
	public		boolean registerLocalMicrophoneFrameListener(IRegisterLocalMicrophoneFrameListener RegEventListener,LocalMicrophone localMicrophone) { this.RegisterLocalMicrophoneFrameListener = RegEventListener; return registerLocalMicrophoneFrameListenerNative(objPtr,localMicrophone); }
	public		boolean registerLocalMonitorEventListener(IRegisterLocalMonitorEventListener RegEventListener) { this.RegisterLocalMonitorEventListener = RegEventListener; return registerLocalMonitorEventListenerNative(objPtr); }
	public		boolean registerLocalMonitorFrameListener(IRegisterLocalMonitorFrameListener RegEventListener,LocalMonitor localMonitor, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame) { this.RegisterLocalMonitorFrameListener = RegEventListener; return registerLocalMonitorFrameListenerNative(objPtr,localMonitor,maxWidthFrame,maxHeightFrame,maxIntervalFrame); }
	public		boolean registerLocalSpeakerEventListener(IRegisterLocalSpeakerEventListener RegEventListener) { this.RegisterLocalSpeakerEventListener = RegEventListener; return registerLocalSpeakerEventListenerNative(objPtr); }
	public		boolean registerLocalWindowShareEventListener(IRegisterLocalWindowShareEventListener RegEventListener) { this.RegisterLocalWindowShareEventListener = RegEventListener; return registerLocalWindowShareEventListenerNative(objPtr); }
	public		boolean registerLocalWindowShareFrameListener(IRegisterLocalWindowShareFrameListener RegEventListener,LocalWindowShare localWindowShare, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame) { this.RegisterLocalWindowShareFrameListener = RegEventListener; return registerLocalWindowShareFrameListenerNative(objPtr,localWindowShare,maxWidthFrame,maxHeightFrame,maxIntervalFrame); }
	/**
	 * The filter is the only extra argument among the event registrations, and it is seen only by
	 * native code.
	 */
	public		boolean registerLogEventListener(IRegisterLogEventListener RegEventListener, java.lang.String filter) { this.RegisterLogEventListener = RegEventListener; return registerLogEventListenerNative(objPtr,filter); }
	public		boolean registerMessageEventListener(IRegisterMessageEventListener RegEventListener) { this.RegisterMessageEventListener = RegEventListener; return registerMessageEventListenerNative(objPtr); }
	public		boolean registerNetworkInterfaceEventListener(IRegisterNetworkInterfaceEventListener RegEventListener) { this.RegisterNetworkInterfaceEventListener = RegEventListener; return registerNetworkInterfaceEventListenerNative(objPtr); }
	public		boolean registerParticipantEventListener(IRegisterParticipantEventListener RegEventListener) { this.RegisterParticipantEventListener = RegEventListener; return registerParticipantEventListenerNative(objPtr); }
	public		boolean registerRecorderInCallEventListener(IRegisterRecorderInCallEventListener RegEventListener) { this.RegisterRecorderInCallEventListener = RegEventListener; return registerRecorderInCallEventListenerNative(objPtr); }
	public		boolean registerRemoteCameraEventListener(IRegisterRemoteCameraEventListener RegEventListener) { this.RegisterRemoteCameraEventListener = RegEventListener; return registerRemoteCameraEventListenerNative(objPtr); }
	/**
	 * Registering frames for another remote camera overwrites the shared field, as described at
	 * the field.
	 */
	public		boolean registerRemoteCameraFrameListener(IRegisterRemoteCameraFrameListener RegEventListener,RemoteCamera remoteCamera, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame) { this.RegisterRemoteCameraFrameListener = RegEventListener; return registerRemoteCameraFrameListenerNative(objPtr,remoteCamera,maxWidthFrame,maxHeightFrame,maxIntervalFrame); }
	public		boolean registerRemoteMicrophoneEnergyListener(IRegisterRemoteMicrophoneEnergyListener RegEventListener) { this.RegisterRemoteMicrophoneEnergyListener = RegEventListener; return registerRemoteMicrophoneEnergyListenerNative(objPtr); }
	public		boolean registerRemoteMicrophoneEventListener(IRegisterRemoteMicrophoneEventListener RegEventListener) { this.RegisterRemoteMicrophoneEventListener = RegEventListener; return registerRemoteMicrophoneEventListenerNative(objPtr); }
	/**
	 * As with the local microphone, only the device is passed, with no limits.
	 */
	public		boolean registerRemoteMicrophoneFrameListener(IRegisterRemoteMicrophoneFrameListener RegEventListener,RemoteMicrophone remoteMicrophone) { this.RegisterRemoteMicrophoneFrameListener = RegEventListener; return registerRemoteMicrophoneFrameListenerNative(objPtr,remoteMicrophone); }
	public		boolean registerRemoteWindowShareEventListener(IRegisterRemoteWindowShareEventListener RegEventListener) { this.RegisterRemoteWindowShareEventListener = RegEventListener; return registerRemoteWindowShareEventListenerNative(objPtr); }
	public		boolean registerRemoteWindowShareFrameListener(IRegisterRemoteWindowShareFrameListener RegEventListener,RemoteWindowShare remoteWindowShare, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame) { this.RegisterRemoteWindowShareFrameListener = RegEventListener; return registerRemoteWindowShareFrameListenerNative(objPtr,remoteWindowShare,maxWidthFrame,maxHeightFrame,maxIntervalFrame); }
	public		boolean registerResourceManagerEventListener(IRegisterResourceManagerEventListener RegEventListener) { this.RegisterResourceManagerEventListener = RegEventListener; return registerResourceManagerEventListenerNative(objPtr); }
	public		boolean registerWebProxyEventListener(IRegisterWebProxyEventListener RegEventListener) { this.RegisterWebProxyEventListener = RegEventListener; return registerWebProxyEventListenerNative(objPtr); }
	/**
	 * Audio content share takes a LocalMicrophone, and selectVideoContentShare takes a
	 * LocalCamera. Each returns the native boolean.
	 */
	public		boolean selectAudioContentShare(LocalMicrophone localMicrophone) { return selectAudioContentShareNative(objPtr,localMicrophone); }
	/**
	 * The select-default methods take no argument and leave the choice to native code.
	 */
	public		boolean selectDefaultCamera() { return selectDefaultCameraNative(objPtr); }
	public		boolean selectDefaultMicrophone() { return selectDefaultMicrophoneNative(objPtr); }
	/**
	 * Media and signaling network interfaces are selected by separate calls, in both the default
	 * and the explicit form.
	 */
	public		boolean selectDefaultNetworkInterfaceForMedia() { return selectDefaultNetworkInterfaceForMediaNative(objPtr); }
	public		boolean selectDefaultNetworkInterfaceForSignaling() { return selectDefaultNetworkInterfaceForSignalingNative(objPtr); }
	public		boolean selectDefaultSpeaker() { return selectDefaultSpeakerNative(objPtr); }
	/**
	 * Explicit device selection passes the device object straight to native code.
	 */
	public		boolean selectLocalCamera(LocalCamera localCamera) { return selectLocalCameraNative(objPtr,localCamera); }
	public		boolean selectLocalMicrophone(LocalMicrophone localMicrophone) { return selectLocalMicrophoneNative(objPtr,localMicrophone); }
	public		boolean selectLocalMonitor(LocalMonitor localMonitor) { return selectLocalMonitorNative(objPtr,localMonitor); }
	public		boolean selectLocalSpeaker(LocalSpeaker localSpeaker) { return selectLocalSpeakerNative(objPtr,localSpeaker); }
	public		boolean selectLocalWindowShare(LocalWindowShare localWindowShare) { return selectLocalWindowShareNative(objPtr,localWindowShare); }
	public		boolean selectNetworkInterfaceForMedia(NetworkInterface networkInterface) { return selectNetworkInterfaceForMediaNative(objPtr,networkInterface); }
	public		boolean selectNetworkInterfaceForSignaling(NetworkInterface networkInterface) { return selectNetworkInterfaceForSignalingNative(objPtr,networkInterface); }
	public		boolean selectVideoContentShare(LocalCamera localCamera) { return selectVideoContentShareNative(objPtr,localCamera); }
	/**
	 * The message string goes to native code unchanged, and the result reports only the native
	 * boolean.
	 */
	public		boolean sendChatMessage(java.lang.String message) { return sendChatMessageNative(objPtr,message); }
	/**
	 * The options string is not interpreted in Java. Its format is whatever native code accepts.
	 */
	public		boolean setAdvancedOptions(java.lang.String options) { return setAdvancedOptionsNative(objPtr,options); }
	public		boolean setCameraNudgeConfiguration(java.lang.String cameraNudgeConfig) { return setCameraNudgeConfigurationNative(objPtr,cameraNudgeConfig); }
	/**
	 * Camera, microphone and speaker privacy are three independent boolean setters, each returning
	 * the native result.
	 */
	public		boolean setCameraPrivacy(boolean privacy) { return setCameraPrivacyNative(objPtr,privacy); }
	/**
	 * The CA list string goes to native code, and the method returns nothing.
	 */
	public		void setCertificateAuthorityList(java.lang.String caList) { setCertificateAuthorityListNative(objPtr,caList); }
	public		boolean setCpuTradeOffProfile(ConnectorTradeOffProfile tradeOffProfile) { return setCpuTradeOffProfileNative(objPtr,tradeOffProfile); }
	/**
	 * Latitude and longitude are passed as doubles without range checks.
	 */
	public		boolean setLocation(double latitude,
									double longitude) { return setLocationNative(objPtr,latitude,longitude); }
	/**
	 * Returns nothing, so a rejected value gives no signal to the caller.
	 */
	public		void setMaxBitRate(int maxBitRate) { setMaxBitRateNative(objPtr,maxBitRate); }
	public		boolean setMicrophonePrivacy(boolean privacy) { return setMicrophonePrivacyNative(objPtr,privacy); }
	public		boolean setMode(ConnectorMode connectorMode) { return setModeNative(objPtr,connectorMode); }
	public		boolean setPool(java.lang.String name) { return setPoolNative(objPtr,name); }
	public		boolean setSpeakerPrivacy(boolean privacy) { return setSpeakerPrivacyNative(objPtr,privacy); }
	/**
	 * TCP and UDP transports are toggled by separate calls with a boolean each.
	 */
	public		boolean setTCPTransport(boolean enable) { return setTCPTransportNative(objPtr,enable); }
	/**
	 * Address, port, username and credentials travel to native code as given. The Java side keeps
	 * no copy of them in any field.
	 */
	public		boolean setTURNAddressCredentials(java.lang.String address, int port, java.lang.String username, java.lang.String credentials, ConnectorBaseTransportType baseTransport) { return setTURNAddressCredentialsNative(objPtr,address,port,username,credentials,baseTransport); }	
	public		boolean setTURNServerCertificateRequired(boolean required) { return setTURNServerCertificateRequiredNative(objPtr,required); }	
	public		boolean setUDPTransport(boolean enable) { return setUDPTransportNative(objPtr,enable); }
	public		boolean setViewAnimationSpeed(java.lang.Object viewId, int speed) { return setViewAnimationSpeedNative(objPtr, viewId, speed); }
	/**
	 * Java bytes are signed, so full intensity 255 is passed as (byte)255, which is -1, and 128
	 * becomes -128. Native code receives the signed byte values.
	 */
	public		boolean setViewBackgroundColor(java.lang.Object viewId, byte red, byte green, byte blue) { return setViewBackgroundColorNative(objPtr, viewId, red, green, blue); }
	/**
	 * Proxy address and credentials are passed through, and the method returns nothing.
	 */
	public		void setWebProxyAddressCredentials(String address, String username, String credentials) { setWebProxyAddressCredentialsNative(objPtr,address,username,credentials); }
	public		boolean setWebProxyTransport(boolean enable) { return setWebProxyTransportNative(objPtr,enable); }
	public		boolean showAudioMeters(java.lang.Object viewId, boolean showMeters) { return showAudioMetersNative(objPtr, viewId, showMeters); }
	public		boolean showPreview(boolean enablePreview) { return showPreviewNative(objPtr, enablePreview); }
	/**
	 * Position and size are four ints passed unchanged; zero or negative values are not rejected
	 * in Java.
	 */
	public		boolean showViewAt(java.lang.Object viewId, int x, int y, int width, int height) { return showViewAtNative(objPtr, viewId, x, y, width, height); }
	public		boolean showViewLabel(java.lang.Object viewId, boolean enableLabel) { return showViewLabelNative(objPtr, viewId,enableLabel);}
	public		boolean showWindowSharePreview(boolean enablePreview) { return showWindowSharePreviewNative(objPtr, enablePreview); }
	/**
	 * Each unregister method calls only native code. The Java listener field keeps its value until
	 * a later register call overwrites it.
	 */
	public		boolean unregisterLocalCameraEventListener() { return unregisterLocalCameraEventListenerNative(objPtr); }
	/**
	 * Frame unregistration names the device, matching the device given at registration.
	 */
	public		boolean unregisterLocalCameraFrameListener(LocalCamera localCamera) { return unregisterLocalCameraFrameListenerNative(objPtr,localCamera); }
	public		boolean unregisterLocalMicrophoneEnergyListener() { return unregisterLocalMicrophoneEnergyListenerNative(objPtr); }
	public		boolean unregisterLocalMicrophoneEventListener() { return unregisterLocalMicrophoneEventListenerNative(objPtr); }
	public		boolean unregisterLocalMicrophoneFrameListener(LocalMicrophone localMicrophone) { return unregisterLocalMicrophoneFrameListenerNative(objPtr,localMicrophone); }
	public		boolean unregisterLocalMonitorEventListener() { return unregisterLocalMonitorEventListenerNative(objPtr); }
	public		boolean unregisterLocalMonitorFrameListener(LocalMonitor localMonitor) { return unregisterLocalMonitorFrameListenerNative(objPtr,localMonitor); }
	public		boolean unregisterLocalSpeakerEventListener() { return unregisterLocalSpeakerEventListenerNative(objPtr); }
	public		boolean unregisterLocalWindowShareEventListener() { return unregisterLocalWindowShareEventListenerNative(objPtr); }
	public		boolean unregisterLocalWindowShareFrameListener(LocalWindowShare localWindowShare) { return unregisterLocalWindowShareFrameListenerNative(objPtr,localWindowShare); }
	public		boolean unregisterLogEventListener() { return unregisterLogEventListenerNative(objPtr); }
	public		boolean unregisterMessageEventListener() { return unregisterMessageEventListenerNative(objPtr); }
	public		boolean unregisterNetworkInterfaceEventListener() { return unregisterNetworkInterfaceEventListenerNative(objPtr); }
	public		boolean unregisterParticipantEventListener() { return unregisterParticipantEventListenerNative(objPtr); }
	public		boolean unregisterRecorderInCallEventListener() { return unregisterRecorderInCallEventListenerNative(objPtr); }
	public		boolean unregisterRemoteCameraEventListener() { return unregisterRemoteCameraEventListenerNative(objPtr); }
	public		boolean unregisterRemoteCameraFrameListener(RemoteCamera remoteCamera) { return unregisterRemoteCameraFrameListenerNative(objPtr,remoteCamera); }
	public		boolean unregisterRemoteMicrophoneEnergyListener() { return unregisterRemoteMicrophoneEnergyListenerNative(objPtr); }
	public		boolean unregisterRemoteMicrophoneEventListener() { return unregisterRemoteMicrophoneEventListenerNative(objPtr); }
	/**
	 * Takes the remote microphone whose frame registration is to be dropped.
	 */
	public		boolean unregisterRemoteMicrophoneFrameListener(RemoteMicrophone	remoteMicrophone) { return unregisterRemoteMicrophoneFrameListenerNative(objPtr,remoteMicrophone); }
	public		boolean unregisterRemoteWindowShareEventListener() { return unregisterRemoteWindowShareEventListenerNative(objPtr); }
	public		boolean unregisterRemoteWindowShareFrameListener(RemoteWindowShare	remoteWindowShare) { return unregisterRemoteWindowShareFrameListenerNative(objPtr,remoteWindowShare); }
	public		boolean unregisterResourceManagerEventListener() { return unregisterResourceManagerEventListenerNative(objPtr); }
	public		boolean unregisterWebProxyEventListener() { return unregisterWebProxyEventListenerNative(objPtr); }
	/* Native Private Methods */
	private native long	constructNative(Object viewId, ConnectorViewStyle connectorViewStyle, int remoteParticipants, java.lang.String logFileFilter, java.lang.String logFileName, long userData);
	/**
	 * Returns the handle for the copy-style constructor from an existing native pointer.
	 */
	private native long	constructCopyNative(long rPtr);
	/**
	 * Called only from dispose, and only with a non-zero handle.
	 */
	private native void	destructNative(long objPtr);
	/**
	 * These are instance native methods, so native code also receives this Connector. With
	 * standard JNI symbol lookup, each symbol name is derived from package, class and method name.
	 * Renaming any of them, or moving the class, breaks linkage unless the library registers them
	 * explicitly.
	 */
	private native boolean assignViewToCompositeRendererNative(long objPtr, java.lang.Object viewId, ConnectorViewStyle connectorViewStyle, int remoteParticipants);
	private native boolean assignViewToLocalCameraNative(long objPtr, java.lang.Object viewId, LocalCamera localCamera, boolean displayCropped, boolean allowZoom);
	private native boolean assignViewToRemoteCameraNative(long objPtr, java.lang.Object viewId, RemoteCamera remoteCamera, boolean displayCropped, boolean allowZoom);
	private native boolean assignViewToRemoteWindowShareNative(long objPtr, java.lang.Object viewId, RemoteWindowShare remoteWindowShare, boolean displayCropped, boolean allowZoom);
	/**
	 * The last parameter is named resource here and resourceId in connect; only its position
	 * matters.
	 */
	private native boolean connectNative(long objPtr, java.lang.String host, java.lang.String token, java.lang.String displayName, java.lang.String resource);
	private native boolean cycleCameraNative(long objPtr);
	private native boolean cycleMicrophoneNative(long objPtr);
	private native boolean cycleSpeakerNative(long objPtr);
	private native void	disableNative(long objPtr);
	private native void	disableDebugNative(long objPtr);
	private native void	disconnectNative(long objPtr);
	private native boolean	enableDebugNative(long objPtr, int port, java.lang.String logFilter);
	private native ConnectorState getStateNative(long objPtr);
	private native java.lang.String getStatsJsonNative(long objPtr);
	private native java.lang.String getVersionNative(long objPtr);
	private native java.lang.String getVersionWithoutBuildNumberNative(long objPtr);
	private native boolean hideViewNative(long objPtr, java.lang.Object viewId);
	/**
	 * Register natives take only the handle. Any path from native code back to the stored listener
	 * runs through this instance's public event methods.
	 */
	private native boolean registerLocalCameraEventListenerNative(long objPtr);
	private native boolean registerLocalCameraFrameListenerNative(long objPtr,LocalCamera localCamera, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame);
	private native boolean registerLocalMicrophoneEnergyListenerNative(long objPtr);
	private native boolean registerLocalMicrophoneEventListenerNative(long objPtr);
	private native boolean registerLocalMicrophoneFrameListenerNative(long objPtr,LocalMicrophone localMicrophone);
	private native boolean registerLocalMonitorEventListenerNative(long objPtr);
	private native boolean registerLocalMonitorFrameListenerNative(long objPtr,LocalMonitor localMonitor, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame);
	private native boolean registerLocalSpeakerEventListenerNative(long objPtr);
	private native boolean registerLocalWindowShareEventListenerNative(long objPtr);
	private native boolean registerLocalWindowShareFrameListenerNative(long objPtr,LocalWindowShare localWindowShare, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame);
	/**
	 * Receives the log filter from registerLogEventListener.
	 */
	private native boolean registerLogEventListenerNative(long objPtr, java.lang.String filter);
	private native boolean registerMessageEventListenerNative(long objPtr);
	private native boolean registerNetworkInterfaceEventListenerNative(long objPtr);
	private native boolean registerParticipantEventListenerNative(long objPtr);
	private native boolean registerRecorderInCallEventListenerNative(long objPtr);
	private native boolean registerRemoteCameraEventListenerNative(long objPtr);
	private native boolean registerRemoteCameraFrameListenerNative(long objPtr,RemoteCamera remoteCamera, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame);
	private native boolean registerRemoteMicrophoneEnergyListenerNative(long objPtr);
	private native boolean registerRemoteMicrophoneEventListenerNative(long objPtr);
	private native boolean registerRemoteMicrophoneFrameListenerNative(long objPtr,RemoteMicrophone remoteMicrophone);
	private native boolean registerRemoteWindowShareEventListenerNative(long objPtr);
	private native boolean registerRemoteWindowShareFrameListenerNative(long objPtr,RemoteWindowShare remoteWindowShare, int maxWidthFrame, int maxHeightFrame, long maxIntervalFrame);
	private native boolean registerResourceManagerEventListenerNative(long objPtr);
	private native boolean registerWebProxyEventListenerNative(long objPtr);
	private native boolean selectAudioContentShareNative(long objPtr, LocalMicrophone localMicrophone);
	private native boolean selectDefaultCameraNative(long objPtr);
	private native boolean selectDefaultMicrophoneNative(long objPtr);
	private native boolean selectDefaultNetworkInterfaceForMediaNative(long objPtr);
	private native boolean selectDefaultNetworkInterfaceForSignalingNative(long objPtr);
	private native boolean selectDefaultSpeakerNative(long objPtr);
	private native boolean selectLocalCameraNative(long objPtr, LocalCamera localCamera);
	private native boolean selectLocalMicrophoneNative(long objPtr, LocalMicrophone localMicrophone);
	private native boolean selectLocalMonitorNative(long objPtr, LocalMonitor localMonitor);
	private native boolean selectLocalSpeakerNative(long objPtr, LocalSpeaker localSpeaker);
	private native boolean selectLocalWindowShareNative(long objPtr, LocalWindowShare localWindowShare);
	private native boolean selectNetworkInterfaceForMediaNative(long objPtr, NetworkInterface	networkInterface);
	private native boolean selectNetworkInterfaceForSignalingNative(long objPtr, NetworkInterface networkInterface);
	private native boolean selectVideoContentShareNative(long objPtr, LocalCamera localCamera);
	private native boolean sendChatMessageNative(long objPtr, java.lang.String message);
	private native boolean setAdvancedOptionsNative(long objPtr, java.lang.String options);
	private native boolean setCameraNudgeConfigurationNative(long objPtr, java.lang.String cameraNudgeConfig);
	private native boolean setCameraPrivacyNative(long objPtr, boolean privacy);
	private native void setCertificateAuthorityListNative(long objPtr, java.lang.String caList);
	private native boolean setLocationNative(long objPtr, double latitude, double longitude);
	/**
	 * Parameter named bitRate, fed from setMaxBitRate's maxBitRate.
	 */
	private native void setMaxBitRateNative(long objPtr, int bitRate);
	private native boolean setMicrophonePrivacyNative(long objPtr, boolean privacy);
	private native boolean setModeNative(long objPtr, ConnectorMode mode);
	private native boolean setPoolNative(long objPtr, java.lang.String name);
	private native boolean setSpeakerPrivacyNative(long objPtr, boolean privacy);
	private native boolean setTCPTransportNative(long objPtr, boolean enable);
	private native boolean setTURNAddressCredentialsNative(long objPtr, java.lang.String address, int port, java.lang.String userName, java.lang.String credentials, ConnectorBaseTransportType baseTransport);
	private native boolean setTURNServerCertificateRequiredNative(long objPtr, boolean required);
	private native boolean setUDPTransportNative(long objPtr, boolean enable);
	private native boolean setViewAnimationSpeedNative(long objPtr, java.lang.Object viewId, int speed);
	private native boolean setViewBackgroundColorNative(long objPtr, java.lang.Object viewId, byte red, byte green, byte blue);
	/**
	 * Receives the enum object from setCpuTradeOffProfile.
	 */
	private native boolean setCpuTradeOffProfileNative(long objPtr, ConnectorTradeOffProfile tradeOffProfile);
	private native ConnectorTradeOffProfile getCpuTradeOffProfileNative(long objPtr);
	private native boolean showAudioMetersNative(long objPtr, java.lang.Object viewId, boolean showMeters);
	private native boolean showPreviewNative(long objPtr, boolean enablePreview);
	private native boolean showViewAtNative(long objPtr, java.lang.Object viewId, int x, int y, int width, int height);
	private native boolean showViewLabelNative(long objPtr,java.lang.Object viewId,boolean enableLabel);
	private native boolean showWindowSharePreviewNative(long objPtr, boolean enablePreview);
	/**
	 * Receives the proxy credentials from setWebProxyAddressCredentials and returns nothing.
	 */
	private native void setWebProxyAddressCredentialsNative(long objPtr, String address, String username, String credentials);
	private native boolean setWebProxyTransportNative(long objPtr, boolean enable);
	/**
	 * The unregister natives mirror the register ones. Frame variants take the same device type
	 * that their register counterparts take.
	 */
	private native boolean unregisterLocalCameraEventListenerNative(long objPtr);
	private native boolean unregisterLocalCameraFrameListenerNative(long objPtr, LocalCamera localCamera);
	private native boolean unregisterLocalMicrophoneEnergyListenerNative(long objPtr);
	private native boolean unregisterLocalMicrophoneEventListenerNative(long objPtr);
	private native boolean unregisterLocalMicrophoneFrameListenerNative(long objPtr,LocalMicrophone localMicrophone);
	private native boolean unregisterLocalMonitorEventListenerNative(long objPtr);
	private native boolean unregisterLocalMonitorFrameListenerNative(long objPtr,LocalMonitor localMonitor);
	private native boolean unregisterLocalSpeakerEventListenerNative(long objPtr);
	private native boolean unregisterLocalWindowShareEventListenerNative(long objPtr);
	private native boolean unregisterLocalWindowShareFrameListenerNative(long objPtr,LocalWindowShare localWindowShare);
	private native boolean unregisterLogEventListenerNative(long objPtr);
	private native boolean unregisterMessageEventListenerNative(long objPtr);
	private native boolean unregisterNetworkInterfaceEventListenerNative(long objPtr);
	private native boolean unregisterParticipantEventListenerNative(long objPtr);
	private native boolean unregisterRecorderInCallEventListenerNative(long objPtr);
	private native boolean unregisterRemoteCameraEventListenerNative(long objPtr);
	private native boolean unregisterRemoteCameraFrameListenerNative(long objPtr,RemoteCamera remoteCamera);
	private native boolean unregisterRemoteMicrophoneEnergyListenerNative(long objPtr);
	private native boolean unregisterRemoteMicrophoneEventListenerNative(long objPtr);
	private native boolean unregisterRemoteMicrophoneFrameListenerNative(long objPtr,RemoteMicrophone remoteMicrophone);
	private native boolean unregisterRemoteWindowShareEventListenerNative(long objPtr);
	private native boolean unregisterRemoteWindowShareFrameListenerNative(long objPtr,RemoteWindowShare remoteWindowShare);
	private native boolean unregisterResourceManagerEventListenerNative(long objPtr);
	/**
	 * Last native binding. Calling any of these before a library supplying them is loaded throws
	 * UnsatisfiedLinkError.
	 */
	private native boolean unregisterWebProxyEventListenerNative(long objPtr);
}
