/*
 * Connects HomeActivity's view fields to the views in its layout, and clears them again. bind
 * looks up each id in source through the finder, casts the result to the field's type and stores
 * it on target. findRequiredView fails when a view is missing, so every one of the eleven views
 * must be present. unbind sets the same eleven fields to null so the activity no longer holds its
 * views.
 */
package com.dordarex.spikaenterprisev2;

import android.view.View;

import butterknife.ButterKnife;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field names only label the finder's error messages; lookup goes by the resource
    // id alone.
    view = finder.findRequiredView(source, R.id.rlForFragment, "field 'rlForFragment'");
    target.rlForFragment = finder.castView(view, R.id.rlForFragment, "field 'rlForFragment'");
    view = finder.findRequiredView(source, R.id.rightIcon, "field 'rightToolbarButton'");
    target.rightToolbarButton = finder.castView(view, R.id.rightIcon, "field 'rightToolbarButton'");
    view = finder.findRequiredView(source, R.id.subRightIcon, "field 'subRightToolbarButton'");
    target.subRightToolbarButton = finder.castView(view, R.id.subRightIcon, "field 'subRightToolbarButton'");
    view = finder.findRequiredView(source, R.id.rightText, "field 'rightTextToolbarButton'");
    target.rightTextToolbarButton = finder.castView(view, R.id.rightText, "field 'rightTextToolbarButton'");
    view = finder.findRequiredView(source, R.id.drawerLayout, "field 'dlDrawerLayout'");
    target.dlDrawerLayout = finder.castView(view, R.id.drawerLayout, "field 'dlDrawerLayout'");
    view = finder.findRequiredView(source, R.id.sidebarDrawer, "field 'llSidebarDrawer'");
    target.llSidebarDrawer = finder.castView(view, R.id.sidebarDrawer, "field 'llSidebarDrawer'");
    view = finder.findRequiredView(source, R.id.mainContent, "field 'llMainContent'");
    target.llMainContent = finder.castView(view, R.id.mainContent, "field 'llMainContent'");
    view = finder.findRequiredView(source, R.id.sidebarBtnMaterial, "field 'menuHamburgerView'");
    target.menuHamburgerView = finder.castView(view, R.id.sidebarBtnMaterial, "field 'menuHamburgerView'");
    view = finder.findRequiredView(source, R.id.tvSidebarMyName, "field 'tvSidebarMyName'");
    target.tvSidebarMyName = finder.castView(view, R.id.tvSidebarMyName, "field 'tvSidebarMyName'");
    view = finder.findRequiredView(source, R.id.myAvatar, "field 'myAvatar'");
    target.myAvatar = finder.castView(view, R.id.myAvatar, "field 'myAvatar'");
    view = finder.findRequiredView(source, R.id.myAvatarProgressBar, "field 'myAvatarProgressBar'");
    target.myAvatarProgressBar = finder.castView(view, R.id.myAvatarProgressBar, "field 'myAvatarProgressBar'");
  }

  /**
   * Must null every field that bind sets; any field left out here keeps its view reference after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.rlForFragment = null;
    target.rightToolbarButton = null;
    target.subRightToolbarButton = null;
    target.rightTextToolbarButton = null;
    target.dlDrawerLayout = null;
    target.llSidebarDrawer = null;
    target.llMainContent = null;
    target.menuHamburgerView = null;
    target.tvSidebarMyName = null;
    target.myAvatar = null;
    target.myAvatarProgressBar = null;
  }
}
