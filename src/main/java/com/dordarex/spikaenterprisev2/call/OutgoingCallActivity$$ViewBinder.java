/*
 * Connects OutgoingCallActivity's annotated view fields to its inflated layout. bind looks up each
 * required view by its resource id in source, casts it to the field's type and stores it on the
 * target. unbind clears the same six fields so the target no longer references its views.
 */
package com.dordarex.spikaenterprisev2.call;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class OutgoingCallActivity$$ViewBinder<T extends com.dordarex.spikaenterprisev2.call.OutgoingCallActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so every listed
    // view must exist in the layout.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.avatarProgressBar, "field 'avatarProgressBar'");
    target.avatarProgressBar = finder.castView(view, R.id.avatarProgressBar, "field 'avatarProgressBar'");
    view = finder.findRequiredView(source, R.id.userNameTV, "field 'userNameTV'");
    target.userNameTV = finder.castView(view, R.id.userNameTV, "field 'userNameTV'");
    view = finder.findRequiredView(source, R.id.callStatusTV, "field 'callStatusTV'");
    target.callStatusTV = finder.castView(view, R.id.callStatusTV, "field 'callStatusTV'");
    view = finder.findRequiredView(source, R.id.rejectCall, "field 'rejectCall'");
    target.rejectCall = finder.castView(view, R.id.rejectCall, "field 'rejectCall'");
    // No cast is needed here, since the field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.viewBorderHolderForAnimate, "field 'viewBorderHolderForAnimate'");
    target.viewBorderHolderForAnimate = view;
  }

  @Override
  public void unbind(T target) {
    target.avatar = null;
    target.avatarProgressBar = null;
    target.userNameTV = null;
    target.callStatusTV = null;
    target.rejectCall = null;
    target.viewBorderHolderForAnimate = null;
  }
}
