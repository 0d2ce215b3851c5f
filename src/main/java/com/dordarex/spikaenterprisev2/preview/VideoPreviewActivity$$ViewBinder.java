/*
 * Binds the three views of VideoPreviewActivity to its fields and clears them again, using
 * ButterKnife's generated binder contract.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class VideoPreviewActivity$$ViewBinder<T extends VideoPreviewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view by id and casts it to the field's type; findRequiredView fails if the id is
   * absent, and the quoted field name appears in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.ivPlayPause, "field 'ivPlayPause'");
    target.ivPlayPause = (ImageView) finder.castView(view, R.id.ivPlayPause, "field 'ivPlayPause'");
    view = finder.findRequiredView(source, R.id.videoView, "field 'videoView'");
    target.videoView = (VideoView) finder.castView(view, R.id.videoView, "field 'videoView'");
  }

  /**
   * Drops the view references so the views can be freed after the activity is gone.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.ivPlayPause = null;
    target.videoView = null;
  }
}
