/*
 * ButterKnife binder that fills CallLogsFragment's five view fields from its inflated layout and
 * clears them again. bind looks up each id with findRequiredView, which fails when the view is
 * absent, and castView assigns it to the field's declared type. unbind nulls the same five fields
 * so the fragment keeps no references to views that are gone.
 */
package com.dordarex.spikaenterprisev2.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.view.ChooseUserView;

public class CallLogsFragment$$ViewBinder<T extends CallLogsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error message if the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.rvCallLogs, "field 'rvCallLogs'");
    target.rvCallLogs = finder.castView(view, R.id.rvCallLogs, "field 'rvCallLogs'");
    view = finder.findRequiredView(source, R.id.pbLoadingCallLogs, "field 'pbLoadingCallLogs'");
    target.pbLoadingCallLogs = finder.castView(view, R.id.pbLoadingCallLogs, "field 'pbLoadingCallLogs'");
    view = finder.findRequiredView(source, R.id.loadingCallLogsFragment, "field 'loadingCallLogsFragment'");
    target.loadingCallLogsFragment = finder.castView(view, R.id.loadingCallLogsFragment, "field 'loadingCallLogsFragment'");
    view = finder.findRequiredView(source, R.id.rlChooseUserView, "field 'rlChooseUserView'");
    target.rlChooseUserView = finder.castView(view, R.id.rlChooseUserView, "field 'rlChooseUserView'");
    view = finder.findRequiredView(source, R.id.noCallsLabel, "field 'noCallsLabel'");
    target.noCallsLabel = finder.castView(view, R.id.noCallsLabel, "field 'noCallsLabel'");
  }

  @Override
  public void unbind(T target) {
    // Clearing mirrors bind field by field; a field added to bind needs a matching null here.
    target.rvCallLogs = null;
    target.pbLoadingCallLogs = null;
    target.loadingCallLogsFragment = null;
    target.rlChooseUserView = null;
    target.noCallsLabel = null;
  }
}
