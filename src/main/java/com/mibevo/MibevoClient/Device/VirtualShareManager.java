/*
 * Holds a long handle to a native object and forwards three events to it. The constructor asks
 * constructCopyNative for a copy of the object at the given pointer. Each event method passes the
 * handle and its arguments to the matching native call and returns that call's boolean. dispose
 * releases the handle.
 */
package com.mibevo.MibevoClient.Device;

import com.mibevo.MibevoClient.Endpoint.Endpoint;

public class VirtualShareManager {

	private long objPtr = 0;
	public long GetObjectPtr() { return objPtr; }

	//-- constructors --//
	public VirtualShareManager( long rPtr) { objPtr = constructCopyNative( rPtr ); }
	/**
	 * The non-zero check and the reset to 0 let dispose run more than once, for example explicitly
	 * and then from finalize, while destructNative is called only the first time.
	 */
	protected void dispose() {
		if (objPtr != 0) destructNative( objPtr );
		objPtr = 0;
	}
	@Override
	protected void finalize() throws Throwable {
		try { dispose(); }
		finally { super.finalize(); }
	}

	//-- forwarding methods --//
	public boolean localMonitorEvent( Endpoint endpoint, LocalMonitor monitor, Device.DeviceState state ) { return localMonitorEventNative( objPtr, endpoint, monitor, state ); }
	public boolean localWindowShareEvent( Endpoint endpoint, LocalWindowShare windowShare, Device.DeviceState state ) { return localWindowShareEventNative( objPtr, endpoint, windowShare, state ); }
	public boolean mediaFailedEvent( Endpoint endpoint ) { return mediaFailedEventNative( objPtr, endpoint ); }

	//-- native methods --//
	private native boolean localMonitorEventNative( long objPtr, Endpoint endpoint, LocalMonitor monitor, Device.DeviceState state );
	private native boolean localWindowShareEventNative( long objPtr, Endpoint endpoint, LocalWindowShare windowShare, Device.DeviceState state );
	private native boolean mediaFailedEventNative( long objPtr, Endpoint endpoint );
	private native long constructCopyNative( long ptr );
	private native void destructNative( long objPtr );
}
