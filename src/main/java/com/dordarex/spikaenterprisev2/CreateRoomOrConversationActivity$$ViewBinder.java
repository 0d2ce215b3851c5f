/*
 * Generated ButterKnife binder that fills the six view fields of CreateRoomOrConversationActivity
 * from a layout source and clears them again. ButterKnife calls bind once the views exist and
 * unbind when the binding is released, so the fields are non-null only between those two calls.
 */
package com.dordarex.spikaenterprisev2;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuView;
import com.dordarex.spikaenterprisev2.view.ChooseUsersView;

public class CreateRoomOrConversationActivity$$ViewBinder<T extends com.dordarex.spikaenterprisev2.CreateRoomOrConversationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. findRequiredView looks up the id in source and raises an error
   * naming the quoted field if it is absent. castView then converts the view to the field's
   * declared type, so a layout id backed by the wrong widget class also fails here rather than
   * later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlForRoomNameAndImage, "field 'rlForRoomNameAndImage'");
    target.rlForRoomNameAndImage = finder.castView(view, R.id.rlForRoomNameAndImage, "field 'rlForRoomNameAndImage'");
    view = finder.findRequiredView(source, R.id.ivRoomAvatar, "field 'ivRoomAvatar'");
    target.ivRoomAvatar = finder.castView(view, R.id.ivRoomAvatar, "field 'ivRoomAvatar'");
    view = finder.findRequiredView(source, R.id.rightIcon, "field 'tvRightIcon'");
    target.tvRightIcon = finder.castView(view, R.id.rightIcon, "field 'tvRightIcon'");
    view = finder.findRequiredView(source, R.id.sidebarBtnMaterial, "field 'menuHamburgerView'");
    target.menuHamburgerView = finder.castView(view, R.id.sidebarBtnMaterial, "field 'menuHamburgerView'");
    view = finder.findRequiredView(source, R.id.etRoomName, "field 'etRoomName'");
    target.etRoomName = finder.castView(view, R.id.etRoomName, "field 'etRoomName'");
    view = finder.findRequiredView(source, R.id.rlChooseUserView, "field 'rlChooseUserView'");
    target.rlChooseUserView = finder.castView(view, R.id.rlChooseUserView, "field 'rlChooseUserView'");
  }

  /**
   * Nulls every field set in bind so the target no longer holds references to the old view
   * hierarchy.
   */
  @Override public void unbind(T target) {
    target.rlForRoomNameAndImage = null;
    target.ivRoomAvatar = null;
    target.tvRightIcon = null;
    target.menuHamburgerView = null;
    target.etRoomName = null;
    target.rlChooseUserView = null;
  }
}
