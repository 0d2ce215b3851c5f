/*
 * Wraps a native audio frame by pointer and exposes its properties through getters that query the
 * native object on every call. The public fields with matching names are never assigned in this
 * class, so they can differ from what the getters return, and the getters give the frame's current
 * values. dispose frees the native frame at most once and zeroes the pointer, and finalize calls
 * dispose.
 */
package com.mibevo.MibevoClient.Device;

public class AudioFrame
{
	private long objPtr;

	public long GetObjectPtr()
	{
		return objPtr;
	}
	
	public AudioFrame(long rPtr)
	{
		// Stores the pointer produced by the native copy of rPtr; the caller's rPtr is not kept.
		objPtr = constructCopyNative(rPtr);
	}

	protected void dispose()
	{
		if(objPtr != 0) destructNative(objPtr);
		// Zeroing here makes a later dispose, such as the one from finalize after an explicit
		// call, skip destructNative.
		objPtr = 0;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try { dispose(); } finally { super.finalize(); }
	}
	
	/**
	 * Declared as an int while getBitsPerSample returns a long, so copying the getter's value into
	 * this field needs an explicit cast.
	 */
	public int bitsPerSample;
	public long data;
	public boolean discontinuity;
	public boolean discontinuityBitPresent;
	public long elapsedTime;
	public int energy;
	public boolean energyBitPresent;
	public String format;
	public long numberOfChannels;
	public long numberOfSamples;
	public long sampleRate;
	public long size;
	public boolean speech;
	public boolean speechBitPresent;
	public long timestamp;
	
	public long getBitsPerSample()
	{
		return getBitsPerSampleNative(objPtr);
	}
	
	public long getData()
	{
		return getDataNative(objPtr);
	}
	
	public boolean getDiscontinuity()
	{
		return getDiscontinuityNative(objPtr);
	}
	
	public boolean getDiscontinuityBitPresent()
	{
		return getDiscontinuityBitPresentNative(objPtr);
	}
	
	public long getElapsedTime()
	{
		return getElapsedTimeNative(objPtr);
	}
	
	/**
	 * Returns an int, unlike most of the numeric getters, which return long.
	 */
	public int getEnergy()
	{
		return getEnergyNative(objPtr);
	}
	
	public boolean getEnergyBitPresent()
	{
		return getEnergyBitPresentNative(objPtr);
	}
	
	public String getFormat()
	{
		return getFormatNative(objPtr);
	}
	
	public long getNumberOfChannels()
	{
		return getNumberOfChannelsNative(objPtr);
	}
	
	public long getNumberOfSamples()
	{
		return getNumberOfSamplesNative(objPtr);
	}
	
	public long getSampleRate()
	{
		return getSampleRateNative(objPtr);
	}
	
	public long getSize()
	{
		return getSizeNative(objPtr);
	}
	
	public boolean getSpeech()
	{
		return getSpeechNative(objPtr);
	}
	
	public boolean getSpeechBitPresent()
	{
		return getSpeechBitPresentNative(objPtr);
	}
	
	public long getTimestamp()
	{
		return getTimestampNative(objPtr);
	}

	private native long constructCopyNative(long rPtr);
	private native void destructNative(long objPtr);

	/**
	 * Each native getter receives the stored pointer explicitly; after dispose that pointer is
	 * zero.
	 */
	private native long getBitsPerSampleNative(long objPtr);
	private native long getDataNative(long objPtr);
	private native boolean getDiscontinuityNative(long objPtr);
	private native boolean getDiscontinuityBitPresentNative(long objPtr);
	private native long getElapsedTimeNative(long objPtr);
	private native int getEnergyNative(long objPtr);
	private native boolean getEnergyBitPresentNative(long objPtr);
	private native String getFormatNative(long objPtr);
	private native long getNumberOfChannelsNative(long objPtr);
	private native long getNumberOfSamplesNative(long objPtr);
	private native long getSampleRateNative(long objPtr);
	private native long getSizeNative(long objPtr);
	private native boolean getSpeechNative(long objPtr);
	private native boolean getSpeechBitPresentNative(long objPtr);
	private native long getTimestampNative(long objPtr);
}
