/*
 * Binds the six views of the incoming-call screen into the activity's fields and clears them
 * again. bind looks up each id in the source with findRequiredView, casts it to the field's type
 * and assigns it. unbind nulls the same six fields so the activity stops holding the views.
 */
package com.dordarex.spikaenterprisev2.call;

import android.view.View;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class IncomingCallFromPushActivity$$ViewBinder<T extends com.dordarex.spikaenterprisev2.call.IncomingCallFromPushActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error raised when the id is missing from the
    // layout.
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
    view = finder.findRequiredView(source, R.id.viewBorderHolderForAnimate, "field 'viewBorderHolderForAnimate'");
    // The border holder field is a plain View, so it is assigned without a cast.
    target.viewBorderHolderForAnimate = view;
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.avatarProgressBar = null;
    target.userNameTV = null;
    target.callStatusTV = null;
    target.rejectCall = null;
    target.viewBorderHolderForAnimate = null;
  }
}
