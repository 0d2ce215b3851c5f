/* Stand-in for the video SDK's capture-format record, which its native library reads. */
package com.mibevo.LmiDeviceManager;

class LmiVideoCapturerCapability {
    final int width;
    final int height;
    final long minFrameInterval;
    final long maxFrameInterval;
    final String format;

    LmiVideoCapturerCapability(int width, int height, long minFrameInterval, long maxFrameInterval, String format) {
        this.width = width;
        this.height = height;
        this.minFrameInterval = minFrameInterval;
        this.maxFrameInterval = maxFrameInterval;
        this.format = format;
    }
}
