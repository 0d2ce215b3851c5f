/* Stand-in for the video SDK's capturer base class, which its native library ships: the native side
 * constructs the capturers and receives their frames. No native library of the SDK is available here, so
 * nothing constructs a capturer; this only holds what LmiVideoCapturerCamera2 uses. */
package com.mibevo.LmiDeviceManager;

abstract class LmiVideoCapturer {
    static final String TAG = "LmiVideoCapturer";

    static class CameraNotSupportedException extends Exception {
    }

    private final long nativePtr;

    LmiVideoCapturer(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    void frameReceived(LmiVideoFrame frame) {
        releaseFrame(frame);
    }

    void pictureReceived(LmiVideoFrame frame) {
        if (frame != null) releaseFrame(frame);
    }

    void pictureReceivedStop() {
    }

    void notifyDisconnected() {
    }

    void notifyError(String error) {
    }

    public void releaseFrame(LmiVideoFrame frame) {
    }
}
