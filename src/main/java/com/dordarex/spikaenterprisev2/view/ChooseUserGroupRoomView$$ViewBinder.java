/*
 * Binds the four view fields of a ChooseUserGroupRoomView to the views with matching ids, and
 * clears them again on unbind. In bind, each field is first looked up as a required view under
 * source and then cast to the field's type. The field name is passed along as the description for
 * both steps, and the same view variable is reused for each lookup.
 */
package com.dordarex.spikaenterprisev2.view;

import android.view.View;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class ChooseUserGroupRoomView$$ViewBinder<T extends com.dordarex.spikaenterprisev2.view.ChooseUserGroupRoomView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvUserChatRoom, "field 'rvUserChatRoom'");
    target.rvUserChatRoom = finder.castView(view, R.id.rvUserChatRoom, "field 'rvUserChatRoom'");
    view = finder.findRequiredView(source, R.id.pbLoadingUserChatRoom, "field 'pbLoadingUserChatRoom'");
    target.pbLoadingUserChatRoom = finder.castView(view, R.id.pbLoadingUserChatRoom, "field 'pbLoadingUserChatRoom'");
    view = finder.findRequiredView(source, R.id.pbLoadingAll, "field 'pbLoadingAll'");
    target.pbLoadingAll = finder.castView(view, R.id.pbLoadingAll, "field 'pbLoadingAll'");
    view = finder.findRequiredView(source, R.id.etSearchUserGroupRoom, "field 'etSearchUserGroupRoom'");
    target.etSearchUserGroupRoom = finder.castView(view, R.id.etSearchUserGroupRoom, "field 'etSearchUserGroupRoom'");
  }

  /**
   * Setting every field back to null drops the target's references to the views.
   */
  @Override
  public void unbind(T target) {
    target.rvUserChatRoom = null;
    target.pbLoadingUserChatRoom = null;
    target.pbLoadingAll = null;
    target.etSearchUserGroupRoom = null;
  }
}
