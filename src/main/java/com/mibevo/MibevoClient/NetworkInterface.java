package com.mibevo.MibevoClient;

/**
 * Represent a network interface on the system. It can be used to get information of this network
 * interface, including interface name, address, family, state and type of the interface.
 */
public class NetworkInterface {

	/**
	 * These public fields are never set here; the getters read from the native object instead.
	 */
	public String name;
	public String address;
	public NetworkInterfaceFamily family;
	public NetworkInterfaceState state;
	public NetworkInterfaceType type;
	/**
	 * Handle to the native copy; 0 once disposed. The getters pass it as is, including after
	 * dispose.
	 */
	private long objPtr;

	public long GetObjectPtr() {
		return objPtr;
	}
	
	public NetworkInterface(long rPtr) {
		// Takes a native copy of the object behind rPtr, so this instance owns its own copy and
		// rPtr stays with the caller.
		objPtr = constructCopyNative(rPtr);
	}
	
	private native long constructCopyNative(long rPtr);
	
    /**
     * Resets objPtr to 0 after destroying, so a second call, including the one from finalize, does
     * nothing.
     */
    protected void dispose() {
    	if (objPtr != 0) destructNative(objPtr);
    	objPtr = 0;
    }

    /**
     * Frees the native copy during garbage collection when dispose was not called earlier.
     */
    protected void finalize() throws Throwable {
    	try {
    		dispose();
    	} finally {
    		super.finalize();
    	}
    }
    
    private native void destructNative(long rptr);
    
	public static enum NetworkInterfaceType {
		MIBEVO_NETWORKINTERFACETYPE_Wired,
		MIBEVO_NETWORKINTERFACETYPE_WiFi,
		MIBEVO_NETWORKINTERFACETYPE_Wwan,
		MIBEVO_NETWORKINTERFACETYPE_Loopback,
		MIBEVO_NETWORKINTERFACETYPE_Tunneled,
		MIBEVO_NETWORKINTERFACETYPE_Other,
		MIBEVO_NETWORKINTERFACETYPE_NotApplicable,
	};
	
	public static enum NetworkInterfaceState {
		MIBEVO_NETWORKINTERFACESTATE_Unknown,
		MIBEVO_NETWORKINTERFACESTATE_Up,
		MIBEVO_NETWORKINTERFACESTATE_Down,
	};
	
	public static enum NetworkInterfaceFamily {
		MIBEVO_NETWORKINTERFACEFAMILY_Unspecified,
		MIBEVO_NETWORKINTERFACEFAMILY_IPV4,
		MIBEVO_NETWORKINTERFACEFAMILY_IPV6,
	};
	
	public static enum NetworkInterfaceTransportType {
		MIBEVO_NETWORKINTERFACETRANSPORTTYPE_Signaling,
		MIBEVO_NETWORKINTERFACETRANSPORTTYPE_Media,
		MIBEVO_NETWORKINTERFACETRANSPORTTYPE_Data,
	};
	
	/**
	 * Getter method for the interface address.
	 * 
	 * @return String
	 */
	public String getAddress() {
		return getAddressNative(objPtr);
	}
	
	/**
	 * Getter method for the interface address family. Type of {@link NetworkInterfaceFamily}.
	 * 
	 * @return NetworkInterfaceFamily
	 */
	public NetworkInterfaceFamily getFamily() {
		return getFamilyNative(objPtr);
	}
	
	/**
	 * Getter method for the interface name.
	 * 
	 * @return String
	 */
	public String getName() {
		return getNameNative(objPtr);
	}

	/**
	 * Getter method for the interface state. Type of {@link NetworkInterfaceState}.
	 * 
	 * @return NetworkInterfaceState
	 */
	public NetworkInterfaceState getState() {
		return getStateNative(objPtr);
	}

	/**
	 * Getter method for the interface type. Type of {@link NetworkInterfaceType}.
	 * 
	 * @return NetworkInterfaceType
	 */
	public NetworkInterfaceType getType() {
		return getTypeNative(objPtr);
	}

	private native String getAddressNative(long rPtr);
	private native NetworkInterfaceFamily getFamilyNative(long rPtr);
	private native String getNameNative(long rPtr);
	private native NetworkInterfaceState getStateNative(long rPtr);
	private native NetworkInterfaceType getTypeNative(long rPtr);
}
