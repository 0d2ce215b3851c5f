/*
 * Looks up the list and the progress bar by id in the bound layout and assigns them to a
 * BlockedFragment's fields. unbind clears both fields so the fragment no longer holds the views.
 */
package com.dordarex.spikaenterprisev2.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class BlockedFragment$$ViewBinder<T extends com.dordarex.spikaenterprisev2.fragments.BlockedFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing, and the quoted field name is used in its error
    // message. castView then converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.rvList, "field 'rvList'");
    target.rvList = finder.castView(view, R.id.rvList, "field 'rvList'");
    view = finder.findRequiredView(source, R.id.loadingFragment, "field 'loadingFragment'");
    target.loadingFragment = finder.castView(view, R.id.loadingFragment, "field 'loadingFragment'");
  }

  @Override
  public void unbind(T target) {
    target.rvList = null;
    target.loadingFragment = null;
  }
}
