/*
 * Connects the percentage label, progress bar and PhotoView of a MultiImagePreviewFragment's
 * inflated layout to its fields. bind finds each view by resource id in source, which the fragment
 * passes as its root view, and casts it to the field's type. unbind sets all three fields back to
 * null, so any later use of them finds null.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

import uk.co.senab.photoview.PhotoView;

public class MultiImagePreviewFragment$$ViewBinder<T extends MultiImagePreviewFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.percentLoading, "field 'percentLoading'");
    target.percentLoading = (TextView) finder.castView(view, R.id.percentLoading, "field 'percentLoading'");
    view = (View) finder.findRequiredView(source, R.id.progressBarLoading, "field 'progressBarLoading'");
    target.progressBarLoading = (ProgressBar) finder.castView(view, R.id.progressBarLoading, "field 'progressBarLoading'");
    view = (View) finder.findRequiredView(source, R.id.photoIv, "field 'photoIv'");
    target.photoIv = (PhotoView) finder.castView(view, R.id.photoIv, "field 'photoIv'");
  }

  @Override
  public void unbind(T target) {
    target.percentLoading = null;
    target.progressBarLoading = null;
    target.photoIv = null;
  }

}
