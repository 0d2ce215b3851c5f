/* Stand-in for the video SDK's capturer-manager base class, which its native library ships and constructs.
 * No native library of the SDK is available here; this only holds what LmiVideoCapturerManagerCamera2 uses. */
package com.mibevo.LmiDeviceManager;

abstract class LmiVideoCapturerManager {
    static final String TAG = "LmiVideoCapturerManager";

    private final long nativePtr;
    String[] devicesArray;

    LmiVideoCapturerManager(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    abstract void enumerateDevices() throws Exception;

    void processDeviceChange() {
    }

    void processAvailable(String deviceId, boolean available) {
    }
}
