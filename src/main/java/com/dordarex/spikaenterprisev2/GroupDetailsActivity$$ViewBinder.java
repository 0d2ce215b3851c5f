/*
 * Connects the group details screen's views to the fields of a GroupDetailsActivity. bind looks up
 * each view by its resource id in the given source, casts it to the field's type and stores it.
 * unbind clears the same thirteen fields. The activity calls ButterKnife.bind(this) right after
 * setContentView, so the views exist when bind runs.
 */
package com.dordarex.spikaenterprisev2;

import android.view.View;

import butterknife.ButterKnife;

public class GroupDetailsActivity$$ViewBinder<T extends GroupDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout that lacks any of these ids makes
   * binding fail instead of leaving a field null. The quoted string passed with each id names the
   * field in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameOfGroup, "field 'tvNameOfGroup'");
    target.tvNameOfGroup = finder.castView(view, R.id.nameOfGroup, "field 'tvNameOfGroup'");
    view = finder.findRequiredView(source, R.id.descOfGroup, "field 'tvDescOfGroup'");
    target.tvDescOfGroup = finder.castView(view, R.id.descOfGroup, "field 'tvDescOfGroup'");
    view = finder.findRequiredView(source, R.id.rlAvatarGroup, "field 'rlAvatarGroup'");
    target.rlAvatarGroup = finder.castView(view, R.id.rlAvatarGroup, "field 'rlAvatarGroup'");
    view = finder.findRequiredView(source, R.id.rvMembers, "field 'rvMembers'");
    target.rvMembers = finder.castView(view, R.id.rvMembers, "field 'rvMembers'");
    view = finder.findRequiredView(source, R.id.pbLoadingMembers, "field 'pbLoadingMembers'");
    target.pbLoadingMembers = finder.castView(view, R.id.pbLoadingMembers, "field 'pbLoadingMembers'");
    // The view with id add_ppl_btn goes into tvUsersLabel, whose text the activity later extends
    // with the member count.
    view = finder.findRequiredView(source, R.id.add_ppl_btn, "field 'tvUsersLabel'");
    target.tvUsersLabel = finder.castView(view, R.id.add_ppl_btn, "field 'tvUsersLabel'");
    view = finder.findRequiredView(source, R.id.pbLoadingUsers, "field 'pbLoadingUsers'");
    target.pbLoadingUsers = finder.castView(view, R.id.pbLoadingUsers, "field 'pbLoadingUsers'");
    // moveLayout is declared as a plain View, so the found view is assigned as is, with no cast.
    view = finder.findRequiredView(source, R.id.moveLayout, "field 'moveLayout'");
    target.moveLayout = view;
    view = finder.findRequiredView(source, R.id.tvShowHide, "field 'tvShowHide'");
    target.tvShowHide = finder.castView(view, R.id.tvShowHide, "field 'tvShowHide'");
    view = finder.findRequiredView(source, R.id.attachments_btn, "field 'attachmentsTV'");
    target.attachmentsTV = finder.castView(view, R.id.attachments_btn, "field 'attachmentsTV'");
    view = finder.findRequiredView(source, R.id.mute_rl, "field 'rlMuteArea'");
    target.rlMuteArea = finder.castView(view, R.id.mute_rl, "field 'rlMuteArea'");
    view = finder.findRequiredView(source, R.id.dnd_switch, "field 'scDisturb'");
    target.scDisturb = finder.castView(view, R.id.dnd_switch, "field 'scDisturb'");
    view = finder.findRequiredView(source, R.id.pbForMute, "field 'pbForMute'");
    target.pbForMute = finder.castView(view, R.id.pbForMute, "field 'pbForMute'");
  }

  /**
   * Nulls every field that bind set, so the activity keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.tvNameOfGroup = null;
    target.tvDescOfGroup = null;
    target.rlAvatarGroup = null;
    target.rvMembers = null;
    target.pbLoadingMembers = null;
    target.tvUsersLabel = null;
    target.pbLoadingUsers = null;
    target.moveLayout = null;
    target.tvShowHide = null;
    target.attachmentsTV = null;
    target.rlMuteArea = null;
    target.scDisturb = null;
    target.pbForMute = null;
  }
}
