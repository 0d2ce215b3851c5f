package com.mibevo.MibevoClient.Endpoint;

import android.app.Activity;

/**
 * The static block loads MibevoClient on first use of this class. Of the classes here only this one
 * loads it, so it must be initialized before any other wrapper calls a native method. A missing
 * library throws UnsatisfiedLinkError at that point.
 */
public class EndpointPkg
{
	/*====================================================================================
					Native Library Loading
	  ==================================================================================*/
	static { System.loadLibrary( "MibevoClient" ); }

	/*====================================================================================
					Methods
	  ==================================================================================*/
	public static String getBuildTag() { return getBuildTagNative(); }
	public static String getVersion() { return getVersionNative(); }
	public static String getVersionWithoutBuildNumber() { return getVersionWithoutBuildNumberNative(); }
	public static boolean initialize() { return initializeNative(); }
	public static void setApplicationUIContext( Activity activity ) { setApplicationUIContextNative( activity ); }
	public static boolean setExperimentalOptions( String options ) { return setExperimentalOptionsNative( options ); }
	public static void uninitialize() { uninitializeNative(); }

	/*====================================================================================
					Native Methods
	  ==================================================================================*/
	private static native String getBuildTagNative();
	private static native String getVersionNative();
	private static native String getVersionWithoutBuildNumberNative();
	private static native boolean initializeNative();
	private static native void setApplicationUIContextNative( Activity activity );
	private static native boolean setExperimentalOptionsNative( String options );
	private static native void uninitializeNative();
}
