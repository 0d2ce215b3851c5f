// Stands in for com.otaliastudios.cameraview.CameraListener (cameraview 1.x, not served by Maven
// Central): the callback that CameraView calls with a captured JPEG.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    /**
     * Called on the main thread with the JPEG bytes of a picture asked for by capturePicture().
     */
    public void onPictureTaken(byte[] jpeg) {
    }
}
