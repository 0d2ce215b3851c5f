/*
 * Copies four views from the inflated layout into the matching fields of a RoomsFragment, looking
 * each one up by its resource id. It also clears those fields again when the views are released.
 */
package com.dordarex.spikaenterprisev2.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class RoomsFragment$$ViewBinder<T extends com.dordarex.spikaenterprisev2.home.RoomsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up first and then cast to the field's type. The string is the
    // description ButterKnife uses when it reports a missing view or a wrong type.
    view = finder.findRequiredView(source, R.id.rvGroups, "field 'rvGroups'");
    target.rvGroups = (RecyclerView) finder.castView(view, R.id.rvGroups, "field 'rvGroups'");
    view = finder.findRequiredView(source, R.id.etSearchGroups, "field 'etSearchGroups'");
    target.etSearchGroups = (EditText) finder.castView(view, R.id.etSearchGroups, "field 'etSearchGroups'");
    view = finder.findRequiredView(source, R.id.pbLoadingGroups, "field 'pbLoadingGroups'");
    target.pbLoadingGroups = (ProgressBar) finder.castView(view, R.id.pbLoadingGroups, "field 'pbLoadingGroups'");
    view = finder.findRequiredView(source, R.id.loadingGroupsFragment, "field 'loadingGroupsFragment'");
    target.loadingGroupsFragment = (ProgressBar) finder.castView(view, R.id.loadingGroupsFragment, "field 'loadingGroupsFragment'");
  }

  /**
   * Setting all four fields back to null means the fragment holds no references to views from a
   * layout that has been torn down.
   */
  @Override
  public void unbind(T target) {
    target.rvGroups = null;
    target.etSearchGroups = null;
    target.pbLoadingGroups = null;
    target.loadingGroupsFragment = null;
  }
}
