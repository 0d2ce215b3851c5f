/*
 * Connects ChooseUsersView's five view fields to the views in its inflated layout, and later
 * clears them again. bind looks up each id under the given source with findRequiredView, which
 * fails when the id is absent, then casts the view to the field's type with castView. unbind sets
 * the same five fields back to null. ChooseUsersView starts binding with ButterKnife.bind(this)
 * right after inflating its layout, so the fields hold views only from that point on.
 */
package com.dordarex.spikaenterprisev2.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class ChooseUsersView$$ViewBinder<T extends com.dordarex.spikaenterprisev2.view.ChooseUsersView> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each id names the target field, so the library's error message says
   * which field failed to look up or cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvUsers, "field 'rvUsers'");
    target.rvUsers = finder.castView(view, R.id.rvUsers, "field 'rvUsers'");
    view = finder.findRequiredView(source, R.id.pbLoadingUsers, "field 'pbLoadingUsers'");
    target.pbLoadingUsers = finder.castView(view, R.id.pbLoadingUsers, "field 'pbLoadingUsers'");
    view = finder.findRequiredView(source, R.id.pbLoadingAllUsers, "field 'pbLoadingAllUsers'");
    target.pbLoadingAllUsers = finder.castView(view, R.id.pbLoadingAllUsers, "field 'pbLoadingAllUsers'");
    view = finder.findRequiredView(source, R.id.tvToLabel, "field 'tvToLabel'");
    target.tvToLabel = finder.castView(view, R.id.tvToLabel, "field 'tvToLabel'");
    view = finder.findRequiredView(source, R.id.ccvMessageRecipient, "field 'ccvMessageRecipient'");
    target.ccvMessageRecipient = finder.castView(view, R.id.ccvMessageRecipient, "field 'ccvMessageRecipient'");
  }

  /**
   * Only the view references are dropped; the target object itself is left untouched.
   */
  @Override public void unbind(T target) {
    target.rvUsers = null;
    target.pbLoadingUsers = null;
    target.pbLoadingAllUsers = null;
    target.tvToLabel = null;
    target.ccvMessageRecipient = null;
  }
}
