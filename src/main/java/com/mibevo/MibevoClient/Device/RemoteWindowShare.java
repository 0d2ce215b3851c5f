/*
 * Wraps a native remote window-share object through objPtr, which is created as a native copy of
 * rPtr and released once by dispose or finalize. Its operations attach it to a LocalRenderer,
 * place it there and detach it, each by passing objPtr and the arguments to a native method and
 * returning the result.
 */
package com.mibevo.MibevoClient.Device;

public class RemoteWindowShare
{
    private long objPtr;

    public String id;
    public String name;

    public long GetObjectPtr()
    {
        return objPtr;
    }

    private native long constructCopyNative(long rPtr);

    public RemoteWindowShare(long rPtr)
    {
        objPtr = constructCopyNative(rPtr);
    }

    /**
     * The reset to 0 makes a repeat call, such as one from finalize after an explicit dispose,
     * skip destructNative.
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

    public long addToLocalRenderer(LocalRenderer renderer)
    {
        return addToLocalRendererNative(objPtr, renderer);
    }

    private native long addToLocalRendererNative(long objPtr, LocalRenderer renderer);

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

    public boolean removeFromLocalRenderer(LocalRenderer renderer)
    {
        return removeFromLocalRendererNative(objPtr, renderer);
    }

    private native boolean removeFromLocalRendererNative(long objPtr, LocalRenderer renderer);

    /**
     * The position, size and frame interval go to native code unchanged; this method checks no
     * bounds.
     */
    public boolean setPositionInLocalRenderer(LocalRenderer localRenderer, int x, int y, int width, int height, long frameInterval)
    {
        return setPositionInLocalRendererNative(objPtr, localRenderer, x, y, width, height, frameInterval);
    }

    private native boolean setPositionInLocalRendererNative(long objPtr, LocalRenderer localRenderer, int x, int y, int width, int height, long frameInterval);

}
