/*
 * Fills the code screen's six digit layouts, its code-entry EditText and the row holding the
 * digits from a layout source, then clears them on unbind. Every id goes through findRequiredView,
 * so a layout missing any of them fails binding at that point. castView converts each found view
 * to the field's declared type, RelativeLayout or EditText.
 */
package com.dordarex.spikaenterprisev2.registration;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class InsertSMSCodeActivity$$ViewBinder<T extends com.dordarex.spikaenterprisev2.registration.InsertSMSCodeActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Lookups run in field order and share one local view; the quoted field name only appears in
     * the failure message.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rlFirstDigit, "field 'rlFirstDigit'");
        target.rlFirstDigit = finder.castView(view, R.id.rlFirstDigit, "field 'rlFirstDigit'");
        view = finder.findRequiredView(source, R.id.rlSecondDigit, "field 'rlSecondDigit'");
        target.rlSecondDigit = finder.castView(view, R.id.rlSecondDigit, "field 'rlSecondDigit'");
        view = finder.findRequiredView(source, R.id.rlThirdDigit, "field 'rlThirdDigit'");
        target.rlThirdDigit = finder.castView(view, R.id.rlThirdDigit, "field 'rlThirdDigit'");
        view = finder.findRequiredView(source, R.id.rlFourthDigit, "field 'rlFourthDigit'");
        target.rlFourthDigit = finder.castView(view, R.id.rlFourthDigit, "field 'rlFourthDigit'");
        view = finder.findRequiredView(source, R.id.rlFifthDigit, "field 'rlFifthDigit'");
        target.rlFifthDigit = finder.castView(view, R.id.rlFifthDigit, "field 'rlFifthDigit'");
        view = finder.findRequiredView(source, R.id.rlSixthDigit, "field 'rlSixthDigit'");
        target.rlSixthDigit = finder.castView(view, R.id.rlSixthDigit, "field 'rlSixthDigit'");
        // etFakeActivationCode is the only EditText bound here. The other fields are
        // RelativeLayouts whose children the activity reads by position.
        view = finder.findRequiredView(source, R.id.etFakeActivationCode, "field 'etFakeActivationCode'");
        target.etFakeActivationCode = finder.castView(view, R.id.etFakeActivationCode, "field 'etFakeActivationCode'");
        view = finder.findRequiredView(source, R.id.rlForDigits, "field 'rlForDigits'");
        target.rlForDigits = finder.castView(view, R.id.rlForDigits, "field 'rlForDigits'");
    }

    /**
     * Nulls all eight fields assigned in bind, releasing the activity's view references.
     */
    @Override
    public void unbind(T target) {
        target.rlFirstDigit = null;
        target.rlSecondDigit = null;
        target.rlThirdDigit = null;
        target.rlFourthDigit = null;
        target.rlFifthDigit = null;
        target.rlSixthDigit = null;
        target.etFakeActivationCode = null;
        target.rlForDigits = null;
    }
}
