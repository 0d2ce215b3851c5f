/*
 * Wraps a native remote-camera object through the objPtr handle, created as a native copy of rPtr
 * and released once by dispose or finalize. Every operation passes objPtr and its arguments to a
 * native method and returns that result unchanged. Frame-size updates flow the other way:
 * registerFrameSizeListener stores one listener and enables native reporting, and native code then
 * calls onFrameSizeUpdate, which forwards the width and height to that listener.
 */
package com.mibevo.MibevoClient.Device;

public class RemoteCamera
{
    private long objPtr;

    public interface IRegisterFrameSizeListener
    {
        void onFrameSizeUpdate(int width, int height);
    }
    /**
     * Holds one listener; a later registerFrameSizeListener call replaces it rather than adding a
     * second.
     */
    private IRegisterFrameSizeListener RegisterFrameSizeListener;

    /**
     * This class never writes id or name; getId and getName query native code on each call.
     */
    public String id;
    public String name;

    public long GetObjectPtr()
    {
        return objPtr;
    }

    private native long constructCopyNative(long rPtr);

    public RemoteCamera(long rPtr)
    {
        objPtr = constructCopyNative(rPtr);
    }

    /**
     * The zero check and the reset make a second call, such as one from finalize after an explicit
     * dispose, skip destructNative.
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

    // Called from native code when the remote frame size changes.
    public void onFrameSizeUpdate(int width, int height)
    {
        // This null check drops updates that arrive before any listener is registered.
        if(RegisterFrameSizeListener != null)
            RegisterFrameSizeListener.onFrameSizeUpdate(width, height);
    }

    /**
     * Passes the RemoteCameraMode value through unchanged and returns the long that the native
     * side gives back.
     */
    public long addToLocalRenderer(LocalRenderer localRenderer, RemoteCameraMode mode)
    {
        return addToLocalRendererNative(objPtr, localRenderer, mode);
    }

    private native long addToLocalRendererNative(long objPtr, LocalRenderer localRenderer, RemoteCameraMode mode);

    /**
     * Pan, tilt and zoom go to native code as given, with no range check here.
     */
    public boolean controlPTZ(int pan, int tilt, int zoom)
    {
        return controlPTZNative(objPtr, pan, tilt, zoom);
    }

    private native boolean controlPTZNative(long objPtr, int pan, int tilt, int zoom);

    public String getId()
    {
        return getIdNative(objPtr);
    }

    private native String getIdNative(long objPtr);

    public long getLocalRenderingStreamId(int index)
    {
        return getLocalRenderingStreamIdNative(objPtr, index);
    }

    private native long getLocalRenderingStreamIdNative(long objPtr, int index);

    public String getName()
    {
        return getNameNative(objPtr);
    }

    private native String getNameNative(long objPtr);

    public RemoteCameraPosition getPosition()
    {
        return getPositionNative(objPtr);
    }

    private native RemoteCameraPosition getPositionNative(long objPtr);

    public boolean isControllable()
    {
        return isControllableNative(objPtr);
    }

    private native boolean isControllableNative(long objPtr);

    public boolean registerFrameSizeListener(IRegisterFrameSizeListener RegisterFrameSizeListener)
    {
        // The listener is stored before the native registration so that an update sent right after
        // registering reaches it.
        this.RegisterFrameSizeListener = RegisterFrameSizeListener;
        return registerFrameSizeListenerNative(objPtr);
    }

    private native boolean registerFrameSizeListenerNative(long objPtr);

    public boolean removeFromLocalRenderer(LocalRenderer localRenderer)
    {
        return removeFromLocalRendererNative(objPtr, localRenderer);
    }

    private native boolean removeFromLocalRendererNative(long objPtr, LocalRenderer localRenderer);

    public boolean setPositionInLocalRenderer(LocalRenderer localRenderer, int x, int y, int width, int height, long frameInterval)
    {
        return setPositionInLocalRendererNative(objPtr, localRenderer, x, y, width, height, frameInterval);
    }

    private native boolean setPositionInLocalRendererNative(long objPtr, LocalRenderer localRenderer, int x, int y, int width, int height, long frameInterval);

    public boolean showCameraControl(boolean show)
    {
        return showCameraControlNative(objPtr, show);
    }

    private native boolean showCameraControlNative(long objPtr, boolean show);

    public enum RemoteCameraMode
    {
        MIBEVO_REMOTECAMERAMODE_Dynamic,
        MIBEVO_REMOTECAMERAMODE_Static
    }

    public enum RemoteCameraPosition
    {
        MIBEVO_REMOTECAMERAPOSITION_Unknown,
        MIBEVO_REMOTECAMERAPOSITION_Front,
        MIBEVO_REMOTECAMERAPOSITION_Back
    }

}
