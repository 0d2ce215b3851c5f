/*
 * Wires the preview screen's position label and lock button into a MultiImagePreviewActivity. bind
 * looks up each view by resource id in source and casts it to the field's type, passing the field
 * name as the description for errors. unbind sets both fields back to null.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class MultiImagePreviewActivity$$ViewBinder<T extends MultiImagePreviewActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.currentImageTV, "field 'currentImageTV'");
        target.currentImageTV = (TextView) finder.castView(view, R.id.currentImageTV, "field 'currentImageTV'");
        view = (View) finder.findRequiredView(source, R.id.lockImage, "field 'lockImage'");
        target.lockImage = (ImageButton) finder.castView(view, R.id.lockImage, "field 'lockImage'");
    }

    @Override
    public void unbind(T target) {
        target.currentImageTV = null;
        target.lockImage = null;
    }

}
