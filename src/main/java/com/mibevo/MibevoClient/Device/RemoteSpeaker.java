/*
 * Wraps a native remote-speaker object through objPtr, which is copied from rPtr at construction
 * and released once by dispose or finalize; getId and getName each pass the handle to a native
 * method and return its string.
 */
package com.mibevo.MibevoClient.Device;

public class RemoteSpeaker
{
    private long objPtr;

    public long GetObjectPtr()
    {
        return objPtr;
    }

    private native long constructCopyNative(long rPtr);

    public RemoteSpeaker(long rPtr)
    {
        objPtr = constructCopyNative(rPtr);
    }

    /**
     * The reset to 0 stops finalize from releasing the native object a second time after an
     * explicit dispose.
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
}
