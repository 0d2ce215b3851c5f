/*
 * Wraps a native video-frame object through objPtr, which is copied from rPtr at construction and
 * released once by dispose or finalize. Each getter passes objPtr to its own native method and
 * returns the value unchanged, so every call goes into native code and nothing is cached. The
 * getters cover whole-frame values (data, size, width, height, format, elapsed time, timestamp)
 * and three sets with the suffixes Y, Cb and Cr, each with data, offset, pitch, size, width and
 * height. The public fields have the same names as the getters but are separate storage that this
 * class never assigns.
 */
package com.mibevo.MibevoClient.Device;

public class VideoFrame
{
    /**
     * The handle that every getter passes; it is 0 after dispose.
     */
    private long objPtr;

    /**
     * Like every public field below, the constructor and the getters never fill this field; call
     * the matching getter to get the native value.
     */
    public long data;
    public long dataCb;
    public long dataCr;
    public long dataY;
    public long elapsedTime;
    public String format;
    public long height;
    public long heightCb;
    public long heightCr;
    public long heightY;
    public long offsetCb;
    public long offsetCr;
    public long offsetY;
    public long pitchCb;
    public long pitchCr;
    public long pitchY;
    public long size;
    public long sizeCb;
    public long sizeCr;
    public long sizeY;
    public long timestamp;
    public long width;
    public long widthCb;
    public long widthCr;
    public long widthY;

    public long GetObjectPtr()
    {
        return objPtr;
    }

    /**
     * JNI finds each native method here by its class and method name, so renaming any of them
     * breaks its link to the native library.
     */
    private native long constructCopyNative(long rPtr);

    public VideoFrame(long rPtr)
    {
        objPtr = constructCopyNative(rPtr);
    }

    /**
     * destructNative runs at most once: the zero check skips it, and the reset stops finalize from
     * releasing the object again.
     */
    protected void dispose()
    {
        if(objPtr!=0)
            destructNative(objPtr);

        objPtr = 0;
    }

    private native void destructNative(long objPtr);

    /**
     * The finally block still calls super.finalize if the native release throws.
     */
    protected void finalize() throws Throwable
    {
        try{ dispose(); }
        finally { super.finalize(); }
    }

    /**
     * Returns the long from native code as it is; nothing here converts or checks it.
     */
    public long getData()
    {
        return getDataNative(objPtr);
    }

    private native long getDataNative(long objPtr);

    public long getDataCb()
    {
        return getDataCbNative(objPtr);
    }

    private native long getDataCbNative(long objPtr);

    public long getDataCr()
    {
        return getDataCrNative(objPtr);
    }

    private native long getDataCrNative(long objPtr);

    public long getDataY()
    {
        return getDataYNative(objPtr);
    }

    private native long getDataYNative(long objPtr);

    public long getElapsedTime()
    {
        return getElapsedTimeNative(objPtr);
    }

    private native long getElapsedTimeNative(long objPtr);

    /**
     * The only getter that returns a String; the text comes from native code unchanged.
     */
    public String getFormat()
    {
        return getFormatNative(objPtr);
    }

    private native String getFormatNative(long objPtr);

    public long getHeight()
    {
        return getHeightNative(objPtr);
    }

    private native long getHeightNative(long objPtr);

    public long getHeightCb()
    {
        return getHeightCbNative(objPtr);
    }

    private native long getHeightCbNative(long objPtr);

    public long getHeightCr()
    {
        return getHeightCrNative(objPtr);
    }

    private native long getHeightCrNative(long objPtr);

    public long getHeightY()
    {
        return getHeightYNative(objPtr);
    }

    private native long getHeightYNative(long objPtr);

    public long getOffsetCb()
    {
        return getOffsetCbNative(objPtr);
    }

    private native long getOffsetCbNative(long objPtr);

    public long getOffsetCr()
    {
        return getOffsetCrNative(objPtr);
    }

    private native long getOffsetCrNative(long objPtr);

    public long getOffsetY()
    {
        return getOffsetYNative(objPtr);
    }

    private native long getOffsetYNative(long objPtr);

    public long getPitchCb()
    {
        return getPitchCbNative(objPtr);
    }

    private native long getPitchCbNative(long objPtr);

    public long getPitchCr()
    {
        return getPitchCrNative(objPtr);
    }

    private native long getPitchCrNative(long objPtr);

    public long getPitchY()
    {
        return getPitchYNative(objPtr);
    }

    private native long getPitchYNative(long objPtr);

    public long getSize()
    {
        return getSizeNative(objPtr);
    }

    private native long getSizeNative(long objPtr);

    public long getSizeCb()
    {
        return getSizeCbNative(objPtr);
    }

    private native long getSizeCbNative(long objPtr);

    public long getSizeCr()
    {
        return getSizeCrNative(objPtr);
    }

    private native long getSizeCrNative(long objPtr);

    public long getSizeY()
    {
        return getSizeYNative(objPtr);
    }

    private native long getSizeYNative(long objPtr);

    public long getTimestamp()
    {
        return getTimestampNative(objPtr);
    }

    private native long getTimestampNative(long objPtr);

    public long getWidth()
    {
        return getWidthNative(objPtr);
    }

    private native long getWidthNative(long objPtr);

    public long getWidthCb()
    {
        return getWidthCbNative(objPtr);
    }

    private native long getWidthCbNative(long objPtr);

    public long getWidthCr()
    {
        return getWidthCrNative(objPtr);
    }

    private native long getWidthCrNative(long objPtr);

    public long getWidthY()
    {
        return getWidthYNative(objPtr);
    }

    private native long getWidthYNative(long objPtr);
}
