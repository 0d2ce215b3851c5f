/*
 * Describes a device by type, id and name and wraps a native device object held by a pointer.
 * Nested enums list the device types, the device states and two audio signal types. The getters
 * for id, name and type query the native object on each call, while the public fields of the same
 * names are not assigned in this class. dispose frees the native device at most once and zeroes
 * the pointer, and finalize runs it.
 */
package com.mibevo.MibevoClient.Device;

public class Device {
	public DeviceType type;
	public String		id;
	public String		name;
	
	// Device object and state enums
    public enum DeviceType {
        MIBEVO_DEVICETYPE_LocalCamera,
        MIBEVO_DEVICETYPE_LocalMicrophone,
        MIBEVO_DEVICETYPE_LocalMonitor,
        MIBEVO_DEVICETYPE_LocalWindowShare,
        MIBEVO_DEVICETYPE_LocalSpeaker,
        MIBEVO_DEVICETYPE_LocalRenderer,
        MIBEVO_DEVICETYPE_RemoteCamera,
        MIBEVO_DEVICETYPE_RemoteMicrophone,
        MIBEVO_DEVICETYPE_RemoteWindowShare,
        MIBEVO_DEVICETYPE_RemoteSpeaker,
        MIBEVO_DEVICETYPE_RemoteRenderer
    }

    public enum DeviceState {
        MIBEVO_DEVICESTATE_Added,
        MIBEVO_DEVICESTATE_Removed,
        MIBEVO_DEVICESTATE_Started,
        MIBEVO_DEVICESTATE_Stopped,
        MIBEVO_DEVICESTATE_Suspended,
        MIBEVO_DEVICESTATE_Unsuspended,
        MIBEVO_DEVICESTATE_InUse,
        MIBEVO_DEVICESTATE_Available,
        MIBEVO_DEVICESTATE_Paused,
        MIBEVO_DEVICESTATE_Resumed,
        MIBEVO_DEVICESTATE_Controllable,
        MIBEVO_DEVICESTATE_NotControllable,
        MIBEVO_DEVICESTATE_DefaultChanged,
        MIBEVO_DEVICESTATE_ConfigureSuccess,
        MIBEVO_DEVICESTATE_ConfigureError,
        MIBEVO_DEVICESTATE_Error
    }

    public enum DeviceAudioSignalType {
        MIBEVO_DEVICEAUDIOSIGNALTYPE_Voice,
        MIBEVO_DEVICEAUDIOSIGNALTYPE_Unprocessed
    }
	
	/**
	 * Zero after dispose, and the native getters receive this value as it stands.
	 */
	private long objPtr;

	public long GetObjectPtr() {
		return objPtr;
	}

	public Device(long rPtr) {
		objPtr = constructCopyNative(rPtr);
	}

	protected void dispose() {
		// Guards against destroying the same native device twice when dispose runs both explicitly
		// and from finalize.
		if (objPtr != 0)
			destructNative(objPtr);
		objPtr = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}
	
	// Native equality check that considers the derived type of the underlying
	// device object.
	public boolean derivedEqual()
	{
		// No other device is passed in, so the result depends only on this object's own native
		// pointer.
		return derivedEqualNative(objPtr);
	}

	public String getId()
	{
		return getIdNative(objPtr);
	}
	
	public String getName()
	{
		return getNameNative(objPtr);
	}

	public DeviceType getType()
	{
		// The enum value is returned straight from the native side; the public type field is left
		// unchanged.
		return getTypeNative(objPtr);
	}
	
	private native long constructCopyNative(long rPtr);

	private native void destructNative(long objPtr);
	
	private native boolean derivedEqualNative(long objPtr);
	private native String getIdNative(long objPtr);
	private native String getNameNative(long objPtr);
	private native DeviceType getTypeNative(long objPtr);
}
