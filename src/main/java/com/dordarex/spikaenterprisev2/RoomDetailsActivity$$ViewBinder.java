/*
 * Connects the views of RoomDetailsActivity's layout to its @Bind fields and releases them again.
 * bind looks up each id in the source through the ButterKnife Finder and casts the result to the
 * field's declared type before storing it on the target. unbind sets the same twenty-six fields
 * back to null. ButterKnife.bind(this) in the activity runs bind, and it must come after
 * setContentView so that the ids can be found. Adding, removing or retyping a bound field means
 * changing both methods here along with the annotation in the activity.
 */
package com.dordarex.spikaenterprisev2;

import android.view.View;

import butterknife.ButterKnife;

public class RoomDetailsActivity$$ViewBinder<T extends RoomDetailsActivity> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each looked-up view in turn and is reused for every pair of calls, since
    // each view is cast and stored before the next lookup replaces it.
    View view;
    // Layout ids do not always match field names; here nameOfGroup fills tvNameOfRoom. The quoted
    // text names the field for the error that findRequiredView raises when the id is absent, so a
    // missing view stops binding at once instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.nameOfGroup, "field 'tvNameOfRoom'");
    // castView converts the found View to the field's declared widget type and fails, naming the
    // same field, if the layout holds a different widget.
    target.tvNameOfRoom = finder.castView(view, R.id.nameOfGroup, "field 'tvNameOfRoom'");
    view = finder.findRequiredView(source, R.id.descOfRoom, "field 'tvDescOfRoom'");
    target.tvDescOfRoom = finder.castView(view, R.id.descOfRoom, "field 'tvDescOfRoom'");
    view = finder.findRequiredView(source, R.id.etNameOfGroup, "field 'etNameOfRoom'");
    target.etNameOfRoom = finder.castView(view, R.id.etNameOfGroup, "field 'etNameOfRoom'");
    view = finder.findRequiredView(source, R.id.etDescOfRoom, "field 'etDescOfRoom'");
    target.etDescOfRoom = finder.castView(view, R.id.etDescOfRoom, "field 'etDescOfRoom'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.rvMembers, "field 'rvMembers'");
    target.rvMembers = finder.castView(view, R.id.rvMembers, "field 'rvMembers'");
    view = finder.findRequiredView(source, R.id.pbLoadingMembers, "field 'pbLoadingMembers'");
    target.pbLoadingMembers = finder.castView(view, R.id.pbLoadingMembers, "field 'pbLoadingMembers'");
    view = finder.findRequiredView(source, R.id.pbLoadingUsers, "field 'pbLoadingUsers'");
    target.pbLoadingUsers = finder.castView(view, R.id.pbLoadingUsers, "field 'pbLoadingUsers'");
    view = finder.findRequiredView(source, R.id.avatar_pb, "field 'pbLoading'");
    target.pbLoading = finder.castView(view, R.id.avatar_pb, "field 'pbLoading'");
    view = finder.findRequiredView(source, R.id.editNameAndAvatar, "field 'tvEditNameAndAvatar'");
    target.tvEditNameAndAvatar = finder.castView(view, R.id.editNameAndAvatar, "field 'tvEditNameAndAvatar'");
    view = finder.findRequiredView(source, R.id.tvChangeImage, "field 'tvChangeImage'");
    target.tvChangeImage = finder.castView(view, R.id.tvChangeImage, "field 'tvChangeImage'");
    view = finder.findRequiredView(source, R.id.tvEditPeople, "field 'tvEditPeople'");
    target.tvEditPeople = finder.castView(view, R.id.tvEditPeople, "field 'tvEditPeople'");
    view = finder.findRequiredView(source, R.id.tvAddPeople, "field 'tvAddPeople'");
    target.tvAddPeople = finder.castView(view, R.id.tvAddPeople, "field 'tvAddPeople'");
    view = finder.findRequiredView(source, R.id.rlForRemoveButton, "field 'rlForRemoveButton'");
    target.rlForRemoveButton = finder.castView(view, R.id.rlForRemoveButton, "field 'rlForRemoveButton'");
    view = finder.findRequiredView(source, R.id.remove_btn, "field 'tvRemoveUsers'");
    target.tvRemoveUsers = finder.castView(view, R.id.remove_btn, "field 'tvRemoveUsers'");
    view = finder.findRequiredView(source, R.id.rlChooseUserView, "field 'rlChooseUserView'");
    target.rlChooseUserView = finder.castView(view, R.id.rlChooseUserView, "field 'rlChooseUserView'");
    view = finder.findRequiredView(source, R.id.rlForAddingUser, "field 'rlForAddingUser'");
    target.rlForAddingUser = finder.castView(view, R.id.rlForAddingUser, "field 'rlForAddingUser'");
    view = finder.findRequiredView(source, R.id.rlForAddButton, "field 'rlForAddButton'");
    target.rlForAddButton = finder.castView(view, R.id.rlForAddButton, "field 'rlForAddButton'");
    view = finder.findRequiredView(source, R.id.add_button, "field 'tvAddUsers'");
    target.tvAddUsers = finder.castView(view, R.id.add_button, "field 'tvAddUsers'");
    view = finder.findRequiredView(source, R.id.cancel_add_button, "field 'tvCancelAddUsers'");
    target.tvCancelAddUsers = finder.castView(view, R.id.cancel_add_button, "field 'tvCancelAddUsers'");
    // moveLayout is declared as a plain View, so the found view is stored directly with no cast.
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
   * Clears every reference that bind set, so the target no longer holds views from the layout
   * after unbinding; the list must match bind's field by field.
   */
  @Override
  public void unbind(T target) {
    target.tvNameOfRoom = null;
    target.tvDescOfRoom = null;
    target.etNameOfRoom = null;
    target.etDescOfRoom = null;
    target.avatar = null;
    target.rvMembers = null;
    target.pbLoadingMembers = null;
    target.pbLoadingUsers = null;
    target.pbLoading = null;
    target.tvEditNameAndAvatar = null;
    target.tvChangeImage = null;
    target.tvEditPeople = null;
    target.tvAddPeople = null;
    target.rlForRemoveButton = null;
    target.tvRemoveUsers = null;
    target.rlChooseUserView = null;
    target.rlForAddingUser = null;
    target.rlForAddButton = null;
    target.tvAddUsers = null;
    target.tvCancelAddUsers = null;
    target.moveLayout = null;
    target.tvShowHide = null;
    target.attachmentsTV = null;
    target.rlMuteArea = null;
    target.scDisturb = null;
    target.pbForMute = null;
  }
}
