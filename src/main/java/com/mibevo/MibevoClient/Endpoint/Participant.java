/*
 * Wraps a native participant through a long handle that constructCopyNative copies and dispose
 * releases once, with each getter and flag query reading from native code on every call. Equality
 * is decided natively from both objects' handles. hashCode returns one constant, so equal wrappers
 * still agree in hash-based collections.
 */
package com.mibevo.MibevoClient.Endpoint;

public class Participant {

	//-- public fields --//
	public String id;
	public String name;
	public String userId;

	//-- private fields --//
	private long objPtr = 0;
	public long GetObjectPtr() { return objPtr; }

	//-- constructors --//
	public Participant( long rPtr) { objPtr = constructCopyNative( rPtr ); }
	/**
	 * Zeroing the handle after the first destructNative keeps finalize from releasing it again.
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

	//-- public methods --//
	@Override
	public boolean equals( Object object ) {
		boolean result = false;
		if( object instanceof Participant) {
			Participant participant = (Participant) object;
			// A null or non-Participant argument returns false without a native call; otherwise
			// both handles go to equalNative, including 0 from a disposed wrapper.
			result = equalNative( objPtr, participant.GetObjectPtr() );
		}
		return result;
	}
	@Override
	public int hashCode() {
		// equalNative's criteria are native-side, so a single constant keeps equal wrappers in the same bucket.
		return 0;
	}
	/**
	 * The caller's Contact is passed in with the handle, and whatever native code returns is
	 * handed back.
	 */
	public Contact getContact( Contact contact ) { return getContactNative( objPtr, contact ); }
	public String getId() { return getIdNative( objPtr ); }
	public String getName() { return getNameNative( objPtr ); }
	public String getUserId() { return getUserIdNative( objPtr ); }
	public boolean isHidden() { return isHiddenNative( objPtr ); }
	public boolean isLocal() { return isLocalNative( objPtr ); }
	public boolean isRecording() { return isRecordingNative( objPtr ); }
	public boolean isSelectable() { return isSelectableNative( objPtr ); }

	//-- native methods --//
	private native Contact getContactNative( long objPtr, Contact contact );
	private native String getIdNative( long objPtr );
	private native String getNameNative( long objPtr );
	private native String getUserIdNative( long objPtr );
	private native boolean isHiddenNative( long objPtr );
	private native boolean isLocalNative( long objPtr );
	private native boolean isRecordingNative( long objPtr );
	private native boolean isSelectableNative( long objPtr );
	private native boolean equalNative( long objPtr1, long objPtr2 );
	private native long constructCopyNative( long ptr );
	private native void destructNative( long objPtr );
}
