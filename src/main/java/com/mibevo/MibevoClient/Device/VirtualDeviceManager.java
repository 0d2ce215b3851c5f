/*
 * Wraps a native virtual-device manager through objPtr, which is copied from rPtr and released
 * once by dispose or finalize. Its three device-event methods tell native code that a local
 * camera, microphone or speaker on an Endpoint changed to a given Device.DeviceState.
 * mediaFailedEvent reports a media failure on an endpoint. Each method passes objPtr with its
 * arguments and returns the native boolean.
 */
package com.mibevo.MibevoClient.Device;

import com.mibevo.MibevoClient.Endpoint.Endpoint;

public class VirtualDeviceManager
{
    private long objPtr;

    public long GetObjectPtr()
    {
        return objPtr;
    }

    private native long constructCopyNative(long rPtr);

    public VirtualDeviceManager(long rPtr)
    {
        objPtr = constructCopyNative(rPtr);
    }

    /**
     * The zero check and the reset let dispose run twice, once explicitly and again from finalize,
     * with only one native release.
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

    public boolean localCameraEvent(Endpoint endpoint, LocalCamera camera, Device.DeviceState deviceState)
    {
        return localCameraEventNative(objPtr, endpoint, camera, deviceState);
    }

    private native boolean localCameraEventNative(long objPtr, Endpoint endpoint, LocalCamera camera, Device.DeviceState deviceState);

    public boolean localMicrophoneEvent(Endpoint endpoint, LocalMicrophone microphone, Device.DeviceState deviceState)
    {
        return localMicrophoneEventNative(objPtr, endpoint, microphone, deviceState);
    }

    private native boolean localMicrophoneEventNative(long objPtr, Endpoint endpoint, LocalMicrophone microphone, Device.DeviceState deviceState);

    public boolean localSpeakerEvent(Endpoint endpoint, LocalSpeaker speaker, Device.DeviceState deviceState)
    {
        return localSpeakerEventNative(objPtr, endpoint, speaker, deviceState);
    }

    private native boolean localSpeakerEventNative(long objPtr, Endpoint endpoint, LocalSpeaker speaker, Device.DeviceState deviceState);

    /**
     * Takes only the endpoint; unlike the device events it carries no device and no state.
     */
    public boolean mediaFailedEvent(Endpoint endpoint)
    {
        return mediaFailedEventNative(objPtr, endpoint);
    }

    private native boolean mediaFailedEventNative(long objPtr, Endpoint endpoint);
}
