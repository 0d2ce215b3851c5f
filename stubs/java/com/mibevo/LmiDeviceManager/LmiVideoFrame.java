/* Stand-in for the video SDK's frame holder, which its native library reads: an android.media.Image with
 * the capturer's orientation, mirroring and bookkeeping object. */
package com.mibevo.LmiDeviceManager;

import android.media.Image;

class LmiVideoFrame {
    private final Image image;
    private boolean mirrored;
    private int orientation;
    private int orientationRelativeToInterface;
    private Object object;

    LmiVideoFrame(Image image) {
        this.image = image;
    }

    void setMirrored(boolean mirrored) { this.mirrored = mirrored; }

    void setOrientation(int orientation) { this.orientation = orientation; }

    void setOrientationRelativeToInterface(int orientation) { this.orientationRelativeToInterface = orientation; }

    void setObject(Object object) { this.object = object; }

    Object getObject() { return object; }

    Image getImage() { return image; }
}
