/*
 * Connects an AttachmentActivity's rvAttachments field to its layout view. bind looks the view up
 * by id through the Finder and casts it, and unbind clears the field again.
 */
package com.dordarex.spikaenterprisev2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class AttachmentActivity$$ViewBinder<T extends com.dordarex.spikaenterprisev2.AttachmentActivity> implements butterknife.ButterKnife.ViewBinder<T> {


    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rvAttachments, "field 'rvAttachments'");
        target.rvAttachments = finder.castView(view, R.id.rvAttachments, "field 'rvAttachments'");
    }

    public void unbind(T target) {
        // Drops the view reference so the activity no longer holds it after unbinding.
        target.rvAttachments = null;

    }
}
