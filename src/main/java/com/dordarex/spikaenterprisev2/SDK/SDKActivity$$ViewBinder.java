/*
 * Connects SDKActivity's view fields to the views in its inflated layout and releases them again.
 * bind looks up each required view by its resource id in the source and casts it to the field's
 * type, then stores it in the target. unbind sets the same fields back to null. The quoted field
 * text passed with each lookup names the field to report if a view is missing.
 */
package com.dordarex.spikaenterprisev2.SDK;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class SDKActivity$$ViewBinder<T extends com.dordarex.spikaenterprisev2.SDK.SDKActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found with findRequiredView and then cast, so a missing id or a view of the wrong
   * type fails here rather than later. The signinButton field is filled from the id spelled
   * singinButton, and the description string names the field rather than the id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.initButton, "field 'initButton'");
    target.initButton = finder.castView(view, R.id.initButton, "field 'initButton'");
    view = finder.findRequiredView(source, R.id.singinButton, "field 'signinButton'");
    target.signinButton = finder.castView(view, R.id.singinButton, "field 'signinButton'");
    view = finder.findRequiredView(source, R.id.sendMessageButton, "field 'sendMessageButton'");
    target.sendMessageButton = finder.castView(view, R.id.sendMessageButton, "field 'sendMessageButton'");
    view = finder.findRequiredView(source, R.id.sendFileButton, "field 'sendFileButton'");
    target.sendFileButton = finder.castView(view, R.id.sendFileButton, "field 'sendFileButton'");
    view = finder.findRequiredView(source, R.id.getMessageButton, "field 'getMessageButton'");
    target.getMessageButton = finder.castView(view, R.id.getMessageButton, "field 'getMessageButton'");
    view = finder.findRequiredView(source, R.id.downloadButton, "field 'downloadButton'");
    target.downloadButton = finder.castView(view, R.id.downloadButton, "field 'downloadButton'");
    view = finder.findRequiredView(source, R.id.tvOutput, "field 'tvOutput'");
    target.tvOutput = finder.castView(view, R.id.tvOutput, "field 'tvOutput'");
    view = finder.findRequiredView(source, R.id.showImage, "field 'showImage'");
    target.showImage = finder.castView(view, R.id.showImage, "field 'showImage'");
    view = finder.findRequiredView(source, R.id.rlForImage, "field 'rlForImage'");
    target.rlForImage = finder.castView(view, R.id.rlForImage, "field 'rlForImage'");
  }

  /**
   * Clears exactly the nine fields that bind set, so that after unbinding the activity holds no
   * references to its views.
   */
  @Override public void unbind(T target) {
    target.initButton = null;
    target.signinButton = null;
    target.sendMessageButton = null;
    target.sendFileButton = null;
    target.getMessageButton = null;
    target.downloadButton = null;
    target.tvOutput = null;
    target.showImage = null;
    target.rlForImage = null;
  }
}
