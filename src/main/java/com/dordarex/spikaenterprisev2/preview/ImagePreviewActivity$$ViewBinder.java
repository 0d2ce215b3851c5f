/*
 * Wires the three view fields of ImagePreviewActivity to their layout ids through ButterKnife.
 * bind finds each required view, casts it to the field's type and assigns it, and unbind reverses
 * this.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.view.View;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class ImagePreviewActivity$$ViewBinder<T extends ImagePreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.percentLoading, "field 'percentLoading'");
    target.percentLoading = finder.castView(view, R.id.percentLoading, "field 'percentLoading'");
    view = finder.findRequiredView(source, R.id.progressBarLoading, "field 'progressBarLoading'");
    target.progressBarLoading = finder.castView(view, R.id.progressBarLoading, "field 'progressBarLoading'");
    view = finder.findRequiredView(source, R.id.photoIv, "field 'photoIv'");
    target.photoIv = finder.castView(view, R.id.photoIv, "field 'photoIv'");
  }

  /**
   * Clears the same three fields that bind filled, so the activity stops holding the views.
   */
  @Override public void unbind(T target) {
    target.percentLoading = null;
    target.progressBarLoading = null;
    target.photoIv = null;
  }
}
