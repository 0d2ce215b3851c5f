/*
 * Wraps a native remote-microphone object through objPtr, which is copied from rPtr at
 * construction and released once by dispose or finalize; every call passes objPtr to a native
 * method.
 */
package com.mibevo.MibevoClient.Device;

public class RemoteMicrophone
{
    private long objPtr;

    public enum RemoteMicrophoneMode
    {
        MIBEVO_REMOTEMICROPHONEMODE_Dynamic,
        MIBEVO_REMOTEMICROPHONEMODE_Static
    }

    public String id;
    public String name;

    /**
     * Like id and name, this class never assigns signalType; getSignalType asks native code
     * instead of reading the field.
     */
    public Device.DeviceAudioSignalType signalType;

    public long GetObjectPtr()
    {
        return objPtr;
    }

    private native long constructCopyNative(long rPtr);

    public RemoteMicrophone(long rPtr)
    {
        objPtr = constructCopyNative(rPtr);
    }

    /**
     * The zero check and the reset keep destructNative to one call even when dispose runs again
     * from finalize.
     */
    protected void dispose()
    {
        if(objPtr!=0)
            destructNative(objPtr);

        objPtr = 0;
    }

    private native void destructNative(long objPtr);

    protected void finalize() throws Throwable
    {
        try{ dispose(); }
        finally { super.finalize(); }
    }

    /**
     * Passes the mode unchanged and returns the native boolean; removeFromLocalSpeaker needs only
     * the speaker, not the mode.
     */
    public boolean addToLocalSpeaker(LocalSpeaker speaker, RemoteMicrophoneMode mode)
    {
        return addToLocalSpeakerNative(objPtr, speaker, mode);
    }

    private native boolean addToLocalSpeakerNative(long objPtr, LocalSpeaker localSpeaker, RemoteMicrophoneMode mode);

    public String getId()
    {
        return getIdNative(objPtr);
    }

    private native String getIdNative(long objPtr);

    public String getName()
    {
        return getNameNative(objPtr);
    }

    private native String getNameNative(long objPtr);

    public Device.DeviceAudioSignalType getSignalType()
    {
        return getSignalTypeNative(objPtr);
    }

    private native Device.DeviceAudioSignalType getSignalTypeNative(long objPtr);

    public boolean removeFromLocalSpeaker(LocalSpeaker speaker)
    {
        return removeFromLocalSpeakerNative(objPtr, speaker);
    }

    private native boolean removeFromLocalSpeakerNative(long objPtr, LocalSpeaker localSpeaker);
}
