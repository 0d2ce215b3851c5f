/*
 * Binds the incoming-call screen's views to the activity's fields. bind looks up each id in the
 * source, casts the view to the field's type and assigns it; a missing view fails at
 * findRequiredView, and the quoted text names the field in that error. unbind sets the same eight
 * fields back to null so the activity no longer holds its views after teardown.
 */
package com.dordarex.spikaenterprisev2.call;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class IncomingCallActivity$$ViewBinder<T extends IncomingCallActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    view = finder.findRequiredView(source, R.id.acceptCall, "field 'acceptCall'");
    target.acceptCall = finder.castView(view, R.id.acceptCall, "field 'acceptCall'");
    view = finder.findRequiredView(source, R.id.acceptCallWithCamera, "field 'acceptCallWithCamera'");
    target.acceptCallWithCamera = finder.castView(view, R.id.acceptCallWithCamera, "field 'acceptCallWithCamera'");
    // The border holder needs no cast because its field is declared as a plain View.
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
    target.acceptCall = null;
    target.acceptCallWithCamera = null;
    target.viewBorderHolderForAnimate = null;
  }
}
