/*
 * Connects the groups fragment to its layout views. bind looks up four views by id in the source
 * and stores each, cast to its field's type, into the target fragment; unbind sets the same four
 * fields back to null so the fragment holds no views afterwards.
 */
package com.dordarex.spikaenterprisev2.home;

import android.view.View;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class GroupsFragment$$ViewBinder<T extends GroupsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is followed immediately by its cast into the matching field, one view at a time.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvGroups, "field 'rvGroups'");
    target.rvGroups = finder.castView(view, R.id.rvGroups, "field 'rvGroups'");
    view = finder.findRequiredView(source, R.id.etSearchGroups, "field 'etSearchGroups'");
    target.etSearchGroups = finder.castView(view, R.id.etSearchGroups, "field 'etSearchGroups'");
    view = finder.findRequiredView(source, R.id.pbLoadingGroups, "field 'pbLoadingGroups'");
    target.pbLoadingGroups = finder.castView(view, R.id.pbLoadingGroups, "field 'pbLoadingGroups'");
    view = finder.findRequiredView(source, R.id.loadingGroupsFragment, "field 'loadingGroupsFragment'");
    target.loadingGroupsFragment = finder.castView(view, R.id.loadingGroupsFragment, "field 'loadingGroupsFragment'");
  }

  @Override public void unbind(T target) {
    target.rvGroups = null;
    target.etSearchGroups = null;
    target.pbLoadingGroups = null;
    target.loadingGroupsFragment = null;
  }
}
