/*
 * Connects a CameraActivity's cameraView and capturePhoto fields to their layout views in bind,
 * looking each one up by id through the Finder and casting it. Both fields are set back to null in
 * unbind.
 */
package com.dordarex.spikaenterprisev2;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.otaliastudios.cameraview.CameraView;

public class CameraActivity$$ViewBinder<T extends com.dordarex.spikaenterprisev2.CameraActivity> implements butterknife.ButterKnife.ViewBinder<T> {


    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.camera, "field 'cameraView'");
        target.cameraView = finder.castView(view, R.id.camera, "field 'cameraView'");
        // Each required lookup is paired with a cast to the field's declared type.
        view = finder.findRequiredView(source, R.id.capturePhoto, "field 'capturePhoto'");
        target.capturePhoto = finder.castView(view, R.id.capturePhoto, "field 'capturePhoto'");
    }

    public void unbind(T target) {
        target.cameraView = null;
        target.capturePhoto = null;

    }
}
