/*
 * Wraps a native remote-renderer object through objPtr, which is copied from rPtr and released
 * once by dispose or finalize. getId and getName read from native code, not from the public id and
 * name fields, which this class never writes.
 */
package com.mibevo.MibevoClient.Device;

public class RemoteRenderer
{
    private long objPtr;

    public String id;
    public String name;

    public long GetObjectPtr()
    {
        return objPtr;
    }

    private native long constructCopyNative(long rPtr);

    public RemoteRenderer(long rPtr)
    {
        objPtr = constructCopyNative(rPtr);
    }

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
