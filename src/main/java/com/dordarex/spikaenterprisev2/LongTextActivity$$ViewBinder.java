/*
 * Connects the fields of a LongTextActivity to the views in its inflated layout, and later clears
 * them. bind looks up four views by id: the lined text editor and the left, center and right
 * buttons.
 */
package com.dordarex.spikaenterprisev2;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.utils.LinedEditText;

public class LongTextActivity$$ViewBinder<T extends LongTextActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single View slot is reused for each lookup. findRequiredView throws when an id is absent,
    // using the quoted field description in its message, and castView converts the view to the
    // target field's type.
    View view;
    view = finder.findRequiredView(source, R.id.edit_long_text, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit_long_text, "field 'edit'");
    view = finder.findRequiredView(source, R.id.leftButton, "field 'leftButton'");
    target.leftButton = finder.castView(view, R.id.leftButton, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.centerButton, "field 'centerButton'");
    target.centerButton = finder.castView(view, R.id.centerButton, "field 'centerButton'");
    view = finder.findRequiredView(source, R.id.rightButton, "field 'rightButton'");
    target.rightButton = finder.castView(view, R.id.rightButton, "field 'rightButton'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field stops the activity from holding on to views after its layout is gone.
    target.edit = null;
    target.leftButton = null;
    target.centerButton = null;
    target.rightButton = null;
  }
}
