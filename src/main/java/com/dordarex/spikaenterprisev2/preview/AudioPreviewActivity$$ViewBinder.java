/*
 * Wires the four view fields of AudioPreviewActivity to their layout ids through ButterKnife. bind
 * finds each view as required, casts it to the field's type and assigns it. unbind sets the same
 * fields back to null so the activity no longer holds the views.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.view.View;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class AudioPreviewActivity$$ViewBinder<T extends AudioPreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.nameOfAudio, "field 'nameOfAudio'");
    target.nameOfAudio = finder.castView(view, R.id.nameOfAudio, "field 'nameOfAudio'");
    view = finder.findRequiredView(source, R.id.playPause, "field 'playPause'");
    target.playPause = finder.castView(view, R.id.playPause, "field 'playPause'");
    view = finder.findRequiredView(source, R.id.chronoPlay, "field 'chronoPlay'");
    target.chronoPlay = finder.castView(view, R.id.chronoPlay, "field 'chronoPlay'");
    view = finder.findRequiredView(source, R.id.seekBar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seekBar, "field 'seekBar'");
  }

  @Override public void unbind(T target) {
    target.nameOfAudio = null;
    target.playPause = null;
    target.chronoPlay = null;
    target.seekBar = null;
  }
}
