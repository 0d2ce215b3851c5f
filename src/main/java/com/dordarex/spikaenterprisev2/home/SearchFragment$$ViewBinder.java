/*
 * Connects a SearchFragment to its layout. bind looks up four views in the source by id, casts
 * each one to its field's type and assigns it to the fragment. unbind sets the same four fields
 * back to null, so the fragment no longer holds the views.
 */
package com.dordarex.spikaenterprisev2.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.view.ChooseUserGroupRoomView;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and its description string names the field in
    // that failure.
    view = finder.findRequiredView(source, R.id.rvMessages, "field 'rvMessages'");
    target.rvMessages = finder.castView(view, R.id.rvMessages, "field 'rvMessages'");
    view = finder.findRequiredView(source, R.id.pbLoadingMessages, "field 'pbLoadingMessages'");
    target.pbLoadingMessages = finder.castView(view, R.id.pbLoadingMessages, "field 'pbLoadingMessages'");
    view = finder.findRequiredView(source, R.id.pbLoadingMessagesAll, "field 'pbLoadingMessagesAll'");
    target.pbLoadingMessagesAll = finder.castView(view, R.id.pbLoadingMessagesAll, "field 'pbLoadingMessagesAll'");
    view = finder.findRequiredView(source, R.id.rlChooseUserView, "field 'rlChooseUserView'");
    target.rlChooseUserView = finder.castView(view, R.id.rlChooseUserView, "field 'rlChooseUserView'");
  }

  @Override public void unbind(T target) {
    target.rvMessages = null;
    target.pbLoadingMessages = null;
    target.pbLoadingMessagesAll = null;
    target.rlChooseUserView = null;
  }
}
