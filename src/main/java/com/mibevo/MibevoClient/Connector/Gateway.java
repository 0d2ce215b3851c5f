/*
 * Wraps a native gateway object held by a pointer: it connects to a host with a token, display
 * name and resource id, and relays the outcome to a Java listener. connect stores the listener and
 * then starts the native connect. The onSuccess, onFailure and onDisconnected handlers forward to
 * whichever listener the last connect stored. dispose destroys the native object at most once and
 * zeroes the pointer, and finalize calls it.
 */
package com.mibevo.MibevoClient.Connector;

public class Gateway
{
	public interface IConnect
	{
		// Gateway event callbacks
		public void onSuccess();
		public void onFailure(com.mibevo.MibevoClient.Connector.Gateway.GatewayFailReason reason);
		public void onDisconnected(com.mibevo.MibevoClient.Connector.Gateway.GatewayDisconnectReason reason);
	}
	/**
	 * Null until connect runs, and replaced by each later call to connect.
	 */
	private IConnect Connect;
	
	// Gateway object and state enums
	public enum GatewayDisconnectReason
	{
		MIBEVO_GATEWAYDISCONNECTREASON_Disconnected,
		MIBEVO_GATEWAYDISCONNECTREASON_ConnectionLost,
		MIBEVO_GATEWAYDISCONNECTREASON_ConnectionTimeout,
		MIBEVO_GATEWAYDISCONNECTREASON_NoResponse,
		MIBEVO_GATEWAYDISCONNECTREASON_Terminated,
		MIBEVO_GATEWAYDISCONNECTREASON_MiscLocalError,
		MIBEVO_GATEWAYDISCONNECTREASON_MiscRemoteError,
		MIBEVO_GATEWAYDISCONNECTREASON_MiscError
	}
	
	public enum GatewayFailReason
	{
		MIBEVO_GATEWAYFAILREASON_ConnectionFailed,
		MIBEVO_GATEWAYFAILREASON_ConnectionLost,
		MIBEVO_GATEWAYFAILREASON_ConnectionTimeout,
		MIBEVO_GATEWAYFAILREASON_NoResponse,
		MIBEVO_GATEWAYFAILREASON_Terminated,
		MIBEVO_GATEWAYFAILREASON_InvalidToken,
		MIBEVO_GATEWAYFAILREASON_UnableToCreateResource,
		MIBEVO_GATEWAYFAILREASON_NoResponseFromResource,
		MIBEVO_GATEWAYFAILREASON_InvalidResourceId,
		MIBEVO_GATEWAYFAILREASON_ResourceFull,
		MIBEVO_GATEWAYFAILREASON_NotMember,
		MIBEVO_GATEWAYFAILREASON_Banned,
		MIBEVO_GATEWAYFAILREASON_MediaNotEnabled,
		MIBEVO_GATEWAYFAILREASON_MediaFailed,
		MIBEVO_GATEWAYFAILREASON_MiscLocalError,
		MIBEVO_GATEWAYFAILREASON_MiscRemoteError,
		MIBEVO_GATEWAYFAILREASON_MiscError
	}
	
	public enum GatewayState
	{
		MIBEVO_GATEWAYSTATE_Idle,
		MIBEVO_GATEWAYSTATE_EstablishingConnection,
		MIBEVO_GATEWAYSTATE_FindingResource,
		MIBEVO_GATEWAYSTATE_ConnectingToResource,
		MIBEVO_GATEWAYSTATE_EnablingMedia,
		MIBEVO_GATEWAYSTATE_Connected
	}
	
	/**
	 * Native gateway address; zero after dispose, which stops a second dispose from destroying it
	 * again.
	 */
	private long objPtr;
	
	public long GetObjectPtr()
	{
		return objPtr;
	}

	public Gateway(long rPtr)
	{
		// Keeps the pointer returned by the native copy, not rPtr itself, so dispose later
		// destroys only that stored pointer.
		objPtr = constructCopyNative(rPtr);
	}
	
	protected void dispose()
	{
		if(objPtr != 0) destructNative(objPtr);
		objPtr = 0;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try { dispose(); } finally { super.finalize(); }
	}
	
	// Gateway callback handlers
	public void onDisconnected(GatewayDisconnectReason reason)
	{
		// With no listener set yet, each handler drops the event silently instead of failing.
		if (Connect != null)
			Connect.onDisconnected(reason);
	}

	public void onFailure(GatewayFailReason reason)
	{
		if (Connect != null)
			Connect.onFailure(reason);
	}
	
	public void onSuccess()
	{
		if (Connect != null)
			Connect.onSuccess();
	}

	public boolean connect(String host, String token, String displayName, String resourceId, IConnect Connect)
	{
		// The listener stays assigned even when connectNative returns false, so later handler
		// calls still reach it.
		this.Connect = Connect;
		return connectNative(objPtr, host, token, displayName, resourceId);
	}

	public void disconnect()
	{
		disconnectNative(objPtr);
	}

	private native long constructCopyNative(long rPtr);
	private native void destructNative(long objPtr);

	private native boolean connectNative(long objPtr, String host, String token, String displayName, String resourceId);
	private native void disconnectNative(long objPtr);
}
