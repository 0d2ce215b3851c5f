/*
 * Wraps one native window-share object through the handle in objPtr. The constructor gets the
 * handle by copying the native object at rPtr, and dispose or finalize releases it. Every public
 * operation passes objPtr and its arguments to a matching native method and returns that result
 * unchanged, so all state stays on the native side. The two data-URI requests are asynchronous:
 * each stores its listener in a field, then starts the native request. Native code later calls
 * onApplicationIconDataUriComplete or onPreviewDataUriComplete, which hand the result to the
 * stored listener.
 */
package com.mibevo.MibevoClient.Device;

public class LocalWindowShare
{
    /**
     * Handle to the native object; it is 0 once dispose has run, and later native calls then
     * receive 0 as the handle.
     */
    private long objPtr;

    public interface IGetApplicationIconFrameDataUriAsync
    {
        void onApplicationIconDataUriComplete(String icon);
    }
    /**
     * A single slot for the icon listener: each getApplicationIconFrameDataUriAsync call
     * overwrites it, so a completion that arrives after a second request goes to the newer
     * listener.
     */
    private IGetApplicationIconFrameDataUriAsync GetApplicationIconFrameDataUriAsync;

    public interface IGetPreviewFrameDataUriAsync
    {
        void onPreviewDataUriComplete(String videoFrame, LocalWindowShareState state);
    }
    /**
     * A single slot for the preview listener, overwritten the same way by each
     * getPreviewFrameDataUriAsync call.
     */
    private IGetPreviewFrameDataUriAsync GetPreviewFrameDataUriAsync;

    /**
     * This class never assigns id, name or applicationName; getId, getName and getApplicationName
     * read from the native object instead.
     */
    public String id;
    public String name;
    public String applicationName;

    public long GetObjectPtr()
    {
        return objPtr;
    }

    /**
     * Returns the handle that this wrapper stores and later passes to destructNative.
     */
    private native long constructCopyNative(long rPtr);

    public LocalWindowShare(long rPtr)
    {
        objPtr = constructCopyNative(rPtr);
    }

    /**
     * Releases the native object at most once: the zero check skips destructNative when it has
     * already run, and the reset to 0 makes a later call from finalize do nothing.
     */
    protected void dispose()
    {
        if(objPtr!=0)
            destructNative(objPtr);

        objPtr = 0;
    }

    private native void destructNative(long objPtr);

    /**
     * Runs dispose when the garbage collector finalizes the wrapper; the finally block makes sure
     * super.finalize still runs if the native release throws.
     */
    protected void finalize() throws Throwable
    {
        try{ dispose(); }
        finally { super.finalize(); }
    }

    // Called from native code when the requested icon data URI is ready.
    public void onApplicationIconDataUriComplete(String icon)
    {
        // This null check drops a native completion that arrives when no icon listener is stored.
        if(GetApplicationIconFrameDataUriAsync != null)
            GetApplicationIconFrameDataUriAsync.onApplicationIconDataUriComplete(icon);
    }

    // Called from native code when the requested preview data URI is ready.
    public void onPreviewDataUriComplete(String videoFrame, LocalWindowShareState state)
    {
        // Passes the frame data URI and the window state on unchanged; nothing is delivered if no
        // preview listener is stored.
        if(GetPreviewFrameDataUriAsync != null)
            GetPreviewFrameDataUriAsync.onPreviewDataUriComplete(videoFrame, state);
    }

    public long addToLocalRenderer(LocalRenderer renderer)
    {
        return addToLocalRendererNative(objPtr, renderer);
    }

    private native long addToLocalRendererNative(long objPtr, LocalRenderer renderer);

    public boolean addToRemoteRenderer(RemoteRenderer remoteRenderer)
    {
        return addToRemoteRendererNative(objPtr, remoteRenderer);
    }

    private native boolean addToRemoteRendererNative(long objPtr, RemoteRenderer remoteRenderer);

    public void clearConstraints()
    {
        clearConstraintsNative(objPtr);
    }

    private native void clearConstraintsNative(long objPtr);

    public boolean getApplicationIconFrameDataUriAsync(long maxWidth, long maxHeight, IGetApplicationIconFrameDataUriAsync GetApplicationIconFrameDataUriAsync)
    {
        // The listener is stored before the native call so that a completion delivered as soon as
        // the request starts already finds it; the boolean is the native result for starting the
        // request, while the icon itself arrives later through the listener.
        this.GetApplicationIconFrameDataUriAsync = GetApplicationIconFrameDataUriAsync;
        return getApplicationIconFrameDataUriAsyncNative(objPtr, maxWidth, maxHeight);
    }

    private native boolean getApplicationIconFrameDataUriAsyncNative(long objPtr, long maxWidth, long maxHeight);

    public String getApplicationName()
    {
        return getApplicationNameNative(objPtr);
    }

    private native String getApplicationNameNative(long objPtr);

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

    public boolean getPreviewFrameDataUriAsync(long maxWidth, long maxHeight, IGetPreviewFrameDataUriAsync GetPreviewFrameDataUriAsync)
    {
        // Same order as the icon request: the listener is set first, then the native request is
        // issued with the maximum width and height.
        this.GetPreviewFrameDataUriAsync = GetPreviewFrameDataUriAsync;
        return getPreviewFrameDataUriAsyncNative(objPtr, maxWidth, maxHeight);
    }

    private native boolean getPreviewFrameDataUriAsyncNative(long objPtr, long maxWidth, long maxHeight);

    public String getPreviewLabel()
    {
        return getPreviewLabelNative(objPtr);
    }

    private native String getPreviewLabelNative(long objPtr);

    public int getProcessId()
    {
        return getProcessIdNative(objPtr);
    }

    private native int getProcessIdNative(long objPtr);

    public boolean isApplicationNameSet()
    {
        return isApplicationNameSetNative(objPtr);
    }

    private native boolean isApplicationNameSetNative(long objPtr);

    public boolean isNameSet()
    {
        return isNameSetNative(objPtr);
    }

    private native boolean isNameSetNative(long objPtr);

    public boolean removeFromLocalRenderer(LocalRenderer renderer)
    {
        return removeFromLocalRendererNative(objPtr, renderer);
    }

    private native boolean removeFromLocalRendererNative(long objPtr, LocalRenderer renderer);

    public boolean removeFromRemoteRenderer(RemoteRenderer remoteRenderer)
    {
        return removeFromRemoteRendererNative(objPtr, remoteRenderer);
    }

    private native boolean removeFromRemoteRendererNative(long objPtr, RemoteRenderer remoteRenderer);

    /**
     * Passes the frame-interval, width and height ranges straight to native code; this method does
     * not check that each minimum is below its maximum.
     */
    public boolean setBoundsConstraints(long maxFrameInterval, long minFrameInterval, int maxWidth, int minWidth, int maxHeight, int minHeight)
    {
        return setBoundsConstraintsNative(objPtr, maxFrameInterval, minFrameInterval, maxWidth, minWidth, maxHeight, minHeight);
    }

    private native boolean setBoundsConstraintsNative(long objPtr, long maxFrameInterval, long minFrameInterval, int maxWidth, int minWidth, int maxHeight, int minHeight);

    public boolean setCapability(long frameInterval, boolean showCursor, boolean redactOccludedAreas)
    {
        return setCapabilityNative(objPtr, frameInterval, showCursor, redactOccludedAreas);
    }

    private native boolean setCapabilityNative(long objPtr, long frameInterval, boolean showCursor, boolean redactOccludedAreas);

    public boolean setCursorVisibility(boolean showCursor)
    {
        return setCursorVisibilityNative(objPtr, showCursor);
    }

    private native boolean setCursorVisibilityNative(long objPtr, boolean showCursor);

    /**
     * Takes one width, height and scale factor with a frame-interval range, where
     * setBoundsConstraints takes a width and height range instead.
     */
    public boolean setDiscrerteConstraints(long maxFrameInterval, long minFrameInterval, int width, int height, float scaleFactor)
    {
        return setDiscrerteConstraintsNative(objPtr, maxFrameInterval, minFrameInterval, width, height, scaleFactor);
    }

    private native boolean setDiscrerteConstraintsNative(long objPtr, long maxFrameInterval, long minFrameInterval, int width, int height, float scaleFactor);

    public boolean setFrameInterval(long frameInterval)
    {
        return setFrameIntervalNative(objPtr, frameInterval);
    }

    private native boolean setFrameIntervalNative(long objPtr, long frameInterval);

    public boolean setLowLatencyProfile(boolean profile)
    {
        return setLowLatencyProfileNative(objPtr, profile);
    }

    private native boolean setLowLatencyProfileNative(long objPtr, boolean profile);

    public boolean setPositionInLocalRenderer(LocalRenderer localRenderer, int x, int y, int width, int height, long frameInterval)
    {
        return setPositionInLocalRendererNative(objPtr, localRenderer, x, y, width, height, frameInterval);
    }

    private native boolean setPositionInLocalRendererNative(long objPtr, LocalRenderer localRenderer, int x, int y, int width, int height, long frameInterval);

    public boolean setPreviewLabel(String previewLabel)
    {
        return setPreviewLabelNative(objPtr, previewLabel);
    }

    private native boolean setPreviewLabelNative(long objPtr, String previewLabel);

    public boolean setRedactOccludedAreas(boolean redactOccludedAreas)
    {
        return setRedactOccludedAreasNative(objPtr, redactOccludedAreas);
    }

    private native boolean setRedactOccludedAreasNative(long objPtr, boolean redactOccludedAreas);

    public boolean setScaleFactor(float scaleFactor)
    {
        return setScaleFactorNative(objPtr, scaleFactor);
    }

    private native boolean setScaleFactorNative(long objPtr, float scaleFactor);

    /**
     * In this class it appears only as the state passed with each preview result to
     * onPreviewDataUriComplete.
     */
    public enum LocalWindowShareState
    {
        MIBEVO_LOCALWINDOWSHARESTATE_Ok,
        MIBEVO_LOCALWINDOWSHARESTATE_NotVisible,
        MIBEVO_LOCALWINDOWSHARESTATE_Minimized,
        MIBEVO_LOCALWINDOWSHARESTATE_Closed,
        MIBEVO_LOCALWINDOWSHARESTATE_MiscError
    }

}
