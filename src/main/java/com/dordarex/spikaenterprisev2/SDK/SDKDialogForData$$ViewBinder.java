/*
 * Fills SDKDialogForData's llMain container and runButton from the dialog's layout by resource id,
 * and clears both fields again in unbind.
 */
package com.dordarex.spikaenterprisev2.SDK;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class SDKDialogForData$$ViewBinder<T extends SDKDialogForData> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llMain, "field 'llMain'");
    target.llMain = finder.castView(view, R.id.llMain, "field 'llMain'");
    view = finder.findRequiredView(source, R.id.runButton, "field 'runButton'");
    target.runButton = finder.castView(view, R.id.runButton, "field 'runButton'");
  }

  @Override public void unbind(T target) {
    target.llMain = null;
    target.runButton = null;
  }
}
