/*
 * Connects the fields of a ReplyActivity to the views in its inflated layout, and later clears
 * them. bind looks up ten views by id: the sender's name and avatar with its progress bar, the
 * message text, the image with its progress bar, the send button, the reply input, and the left
 * and right buttons.
 */
package com.dordarex.spikaenterprisev2;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.view.roundimage.RoundedImageView;

public class ReplyActivity$$ViewBinder<T extends ReplyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup is followed by a cast to the field's declared type. These include the
    // RoundedImageView, ImageButton and ProgressBar fields. A missing id makes findRequiredView
    // throw, with the quoted field description in its message, so a layout lacking any of these
    // ten views fails at bind time rather than later.
    View view;
    view = finder.findRequiredView(source, R.id.nameOfUser, "field 'nameOfUser'");
    target.nameOfUser = finder.castView(view, R.id.nameOfUser, "field 'nameOfUser'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.avatarProgressBar, "field 'avatarProgressBar'");
    target.avatarProgressBar = finder.castView(view, R.id.avatarProgressBar, "field 'avatarProgressBar'");
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.imageProgressBar, "field 'imageProgressBar'");
    target.imageProgressBar = finder.castView(view, R.id.imageProgressBar, "field 'imageProgressBar'");
    // btnSend is an ImageButton, while leftButton and rightButton are plain Buttons. castView must
    // produce the matching type for each.
    view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.btnSend, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.etMessage, "field 'etMessage'");
    target.etMessage = finder.castView(view, R.id.etMessage, "field 'etMessage'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
  }

  @Override
  public void unbind(T target) {
    // Every bound field is nulled, so the activity keeps no references to its views once unbound.
    // Code that runs after unbind must not read these fields.
    target.nameOfUser = null;
    target.avatar = null;
    target.avatarProgressBar = null;
    target.message = null;
    target.image = null;
    target.imageProgressBar = null;
    target.btnSend = null;
    target.etMessage = null;
    target.leftButton = null;
    target.rightButton = null;
  }
}
