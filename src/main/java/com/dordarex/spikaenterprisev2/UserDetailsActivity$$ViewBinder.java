/*
 * Fills UserDetailsActivity's fourteen bound view fields from the inflated layout. bind looks up
 * each resource id in the given source and casts the view to the field's type, and unbind sets
 * every one back to null. Both methods list the fields in the same order, and each lookup carries
 * the field name used in the error text when the id is missing.
 */
package com.dordarex.spikaenterprisev2;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UserDetailsActivity$$ViewBinder<T extends UserDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails instead of returning null when an id is absent, so every id listed here
   * must exist in the layout the target inflates before ButterKnife.bind runs. Adding a field to
   * the activity needs a matching pair of lines here and a null assignment in unbind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.move_chat, "field 'moveChat'");
    target.moveChat = finder.castView(view, R.id.move_chat, "field 'moveChat'");
    view = finder.findRequiredView(source, R.id.user_desc, "field 'tvUserDesc'");
    target.tvUserDesc = finder.castView(view, R.id.user_desc, "field 'tvUserDesc'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.avatar_pb, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.avatar_pb, "field 'pbLoading'");
    view = finder.findRequiredView(source, R.id.viewOnlineStatus, "field 'viewOnlineStatus'");
    // No cast is needed because viewOnlineStatus is declared as a plain View, so any view type
    // under that id is accepted.
    target.viewOnlineStatus = view;
    view = finder.findRequiredView(source, R.id.rightIcon, "field 'rightToolbarButton'");
    target.rightToolbarButton = finder.castView(view, R.id.rightIcon, "field 'rightToolbarButton'");
    view = finder.findRequiredView(source, R.id.subRightIcon, "field 'subRightToolbarButton'");
    target.subRightToolbarButton = finder.castView(view, R.id.subRightIcon, "field 'subRightToolbarButton'");
    view = finder.findRequiredView(source, R.id.rvAttachments, "field 'rvAttachments'");
    target.rvAttachments = finder.castView(view, R.id.rvAttachments, "field 'rvAttachments'");
    view = finder.findRequiredView(source, R.id.mute_rl, "field 'rlMuteArea'");
    target.rlMuteArea = finder.castView(view, R.id.mute_rl, "field 'rlMuteArea'");
    view = finder.findRequiredView(source, R.id.dnd_switch, "field 'scDisturb'");
    target.scDisturb = finder.castView(view, R.id.dnd_switch, "field 'scDisturb'");
    view = finder.findRequiredView(source, R.id.pbForMute, "field 'pbForMute'");
    target.pbForMute = finder.castView(view, R.id.pbForMute, "field 'pbForMute'");
    view = finder.findRequiredView(source, R.id.blockSwitch, "field 'blockSwitch'");
    target.blockSwitch = finder.castView(view, R.id.blockSwitch, "field 'blockSwitch'");
    view = finder.findRequiredView(source, R.id.pbForBlock, "field 'pbForBlock'");
    target.pbForBlock = finder.castView(view, R.id.pbForBlock, "field 'pbForBlock'");
  }

  /**
   * Must clear the same fields that bind set; a field left out keeps its view referenced after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.tvUserName = null;
    target.moveChat = null;
    target.tvUserDesc = null;
    target.avatar = null;
    target.pbLoading = null;
    target.viewOnlineStatus = null;
    target.rightToolbarButton = null;
    target.subRightToolbarButton = null;
    target.rvAttachments = null;
    target.rlMuteArea = null;
    target.scDisturb = null;
    target.pbForMute = null;
    target.blockSwitch = null;
    target.pbForBlock = null;
  }
}
