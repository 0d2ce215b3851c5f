/*
 * Looks up the four views the users screen needs in an inflated layout and stores each in the
 * matching field of the target fragment, then clears those fields again on unbind.
 */
package com.dordarex.spikaenterprisev2.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class UsersFragment$$ViewBinder<T extends UsersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView finds the view by id in source and fails with the quoted field description
    // if it is absent, so a layout lacking any of these ids cannot bind.
    view = finder.findRequiredView(source, R.id.rvUsers, "field 'rvUsers'");
    // castView converts the found view to the field's declared type (RecyclerView, EditText or
    // ProgressBar).
    target.rvUsers = finder.castView(view, R.id.rvUsers, "field 'rvUsers'");
    view = finder.findRequiredView(source, R.id.etSearchUsers, "field 'etSearchUser'");
    target.etSearchUser = finder.castView(view, R.id.etSearchUsers, "field 'etSearchUser'");
    view = finder.findRequiredView(source, R.id.pbLoadingUsers, "field 'pbLoadingUsers'");
    target.pbLoadingUsers = finder.castView(view, R.id.pbLoadingUsers, "field 'pbLoadingUsers'");
    view = finder.findRequiredView(source, R.id.loadingUsersFragment, "field 'loadingUsersFragment'");
    target.loadingUsersFragment = finder.castView(view, R.id.loadingUsersFragment, "field 'loadingUsersFragment'");
  }

  /**
   * Clearing the fields drops the fragment's references to views from a layout that is no longer
   * in use.
   */
  @Override public void unbind(T target) {
    target.rvUsers = null;
    target.etSearchUser = null;
    target.pbLoadingUsers = null;
    target.loadingUsersFragment = null;
  }
}
