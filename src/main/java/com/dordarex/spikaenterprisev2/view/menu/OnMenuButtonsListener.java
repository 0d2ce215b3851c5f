/*
 * Declares eight no-argument callbacks, one for each menu action: gallery, camera, file, location,
 * contact, audio, video and long text.
 */
package com.dordarex.spikaenterprisev2.view.menu;

public interface OnMenuButtonsListener {
    void onGalleryClicked();

    void onCameraClicked();

    void onFileClicked();

    void onLocationClicked();

    void onContactClicked();

    void onAudioClicked();

    void onVideoClicked();

    void onLongTextClicked();
}
