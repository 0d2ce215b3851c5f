/*
 * Wires the PinDialog layout's views into the dialog's fields and later clears them. bind looks up
 * each id in the source, casts the view to the field's type and stores it in the target. unbind
 * sets the same twenty-two fields back to null. bind has to run after the dialog's content view is
 * set, which PinDialog.onCreate does before calling ButterKnife.bind(this).
 */
package com.dordarex.spikaenterprisev2.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class PinDialog$$ViewBinder<T extends PinDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when the source has no view with that
   * id, so binding stops at the first missing view and the remaining fields stay unset. The one
   * local variable is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The ten digit keys come first, then the delete and back keys, then the four text slots that
    // briefly show each entered digit.
    view = finder.findRequiredView(source, R.id.oneTV, "field 'oneTV'");
    target.oneTV = finder.castView(view, R.id.oneTV, "field 'oneTV'");
    view = finder.findRequiredView(source, R.id.twoTV, "field 'twoTV'");
    target.twoTV = finder.castView(view, R.id.twoTV, "field 'twoTV'");
    view = finder.findRequiredView(source, R.id.threeTV, "field 'threeTV'");
    target.threeTV = finder.castView(view, R.id.threeTV, "field 'threeTV'");
    view = finder.findRequiredView(source, R.id.fourTV, "field 'fourTV'");
    target.fourTV = finder.castView(view, R.id.fourTV, "field 'fourTV'");
    view = finder.findRequiredView(source, R.id.fiveTV, "field 'fiveTV'");
    target.fiveTV = finder.castView(view, R.id.fiveTV, "field 'fiveTV'");
    view = finder.findRequiredView(source, R.id.sixTV, "field 'sixTV'");
    target.sixTV = finder.castView(view, R.id.sixTV, "field 'sixTV'");
    view = finder.findRequiredView(source, R.id.sevenTV, "field 'sevenTV'");
    target.sevenTV = finder.castView(view, R.id.sevenTV, "field 'sevenTV'");
    view = finder.findRequiredView(source, R.id.eightTV, "field 'eightTV'");
    target.eightTV = finder.castView(view, R.id.eightTV, "field 'eightTV'");
    view = finder.findRequiredView(source, R.id.nineTV, "field 'nineTV'");
    target.nineTV = finder.castView(view, R.id.nineTV, "field 'nineTV'");
    view = finder.findRequiredView(source, R.id.zeroTV, "field 'zeroTV'");
    target.zeroTV = finder.castView(view, R.id.zeroTV, "field 'zeroTV'");
    view = finder.findRequiredView(source, R.id.deleteTv, "field 'deleteTv'");
    target.deleteTv = finder.castView(view, R.id.deleteTv, "field 'deleteTv'");
    view = finder.findRequiredView(source, R.id.backTV, "field 'backTV'");
    target.backTV = finder.castView(view, R.id.backTV, "field 'backTV'");
    view = finder.findRequiredView(source, R.id.firstPinTv, "field 'firstPinTv'");
    target.firstPinTv = finder.castView(view, R.id.firstPinTv, "field 'firstPinTv'");
    view = finder.findRequiredView(source, R.id.secondPinTv, "field 'secondPinTv'");
    target.secondPinTv = finder.castView(view, R.id.secondPinTv, "field 'secondPinTv'");
    view = finder.findRequiredView(source, R.id.thirdPinTv, "field 'thirdPinTv'");
    target.thirdPinTv = finder.castView(view, R.id.thirdPinTv, "field 'thirdPinTv'");
    view = finder.findRequiredView(source, R.id.fourthPinTv, "field 'fourthPinTv'");
    target.fourthPinTv = finder.castView(view, R.id.fourthPinTv, "field 'fourthPinTv'");
    // The four pin dots are declared as plain View fields, so the found view is stored as is, with
    // no castView step.
    view = finder.findRequiredView(source, R.id.firstPin, "field 'firstPin'");
    target.firstPin = view;
    view = finder.findRequiredView(source, R.id.secondPin, "field 'secondPin'");
    target.secondPin = view;
    view = finder.findRequiredView(source, R.id.thirdPin, "field 'thirdPin'");
    target.thirdPin = view;
    view = finder.findRequiredView(source, R.id.fourthPin, "field 'fourthPin'");
    target.fourthPin = view;
    // llEnterArea is the row that PinDialog.failed slides sideways after a wrong entry.
    view = finder.findRequiredView(source, R.id.llEnterArea, "field 'llEnterArea'");
    target.llEnterArea = finder.castView(view, R.id.llEnterArea, "field 'llEnterArea'");
    view = finder.findRequiredView(source, R.id.tvEnterPasscodeLabel, "field 'tvEnterPasscodeLabel'");
    target.tvEnterPasscodeLabel = finder.castView(view, R.id.tvEnterPasscodeLabel, "field 'tvEnterPasscodeLabel'");
  }

  /**
   * Nulls every reference that bind set, in the same order, so the dialog stops holding its views.
   * Reading any of these fields after this gives null.
   */
  @Override public void unbind(T target) {
    target.oneTV = null;
    target.twoTV = null;
    target.threeTV = null;
    target.fourTV = null;
    target.fiveTV = null;
    target.sixTV = null;
    target.sevenTV = null;
    target.eightTV = null;
    target.nineTV = null;
    target.zeroTV = null;
    target.deleteTv = null;
    target.backTV = null;
    target.firstPinTv = null;
    target.secondPinTv = null;
    target.thirdPinTv = null;
    target.fourthPinTv = null;
    target.firstPin = null;
    target.secondPin = null;
    target.thirdPin = null;
    target.fourthPin = null;
    target.llEnterArea = null;
    target.tvEnterPasscodeLabel = null;
  }
}
