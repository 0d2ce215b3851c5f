/* Stand-in for the video SDK's Connector package initializer, which the SDK ships with its native library.
 * Modelled on the present Endpoint/EndpointPkg: initializing goes through EndpointPkg, whose static block loads
 * the native library (here the stand-in library built from stubs/native). */
package com.mibevo.MibevoClient.Connector;

import com.mibevo.MibevoClient.Endpoint.EndpointPkg;

public class ConnectorPkg
{
	public static boolean initialize() { return EndpointPkg.initialize(); }
	public static void uninitialize() { EndpointPkg.uninitialize(); }
}
