// Stands in for com.otaliastudios.cameraview.Size (cameraview 1.x, not served by Maven Central):
// the width and height of a picture, as CameraView.getPictureSize() returns it.
package com.otaliastudios.cameraview;

public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
