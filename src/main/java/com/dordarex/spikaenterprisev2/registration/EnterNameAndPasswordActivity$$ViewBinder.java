/*
 * Copies the six views the name-and-password screen needs from a layout source into the matching
 * fields of its activity, and clears them again on unbind. Every lookup goes through
 * findRequiredView, so a missing id stops binding at that field instead of leaving a null behind.
 * castView converts each found View to the field's declared type.
 */
package com.dordarex.spikaenterprisev2.registration;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

public class EnterNameAndPasswordActivity$$ViewBinder<T extends com.dordarex.spikaenterprisev2.registration.EnterNameAndPasswordActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each pair of calls reuses the one local view: it looks the id up in source, then casts the
     * result and stores it on target. The quoted string names the field in the failure message if
     * the lookup or the cast fails.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.etDisplayName, "field 'etDisplayName'");
        target.etDisplayName = finder.castView(view, R.id.etDisplayName, "field 'etDisplayName'");
        view = finder.findRequiredView(source, R.id.etPassword, "field 'etPassword'");
        target.etPassword = finder.castView(view, R.id.etPassword, "field 'etPassword'");
        view = finder.findRequiredView(source, R.id.etRepeatPassword, "field 'etRepeatPassword'");
        target.etRepeatPassword = finder.castView(view, R.id.etRepeatPassword, "field 'etRepeatPassword'");
        view = finder.findRequiredView(source, R.id.tvFinish, "field 'tvFinish'");
        target.tvFinish = finder.castView(view, R.id.tvFinish, "field 'tvFinish'");

        view = finder.findRequiredView(source, R.id.showPass, "field 'showPass'");
        target.showPass = finder.castView(view, R.id.showPass, "field 'showPass'");

        view = finder.findRequiredView(source, R.id.showRepeatPass, "field 'showRepeatPass'");
        target.showRepeatPass = finder.castView(view, R.id.showRepeatPass, "field 'showRepeatPass'");

    }

    /**
     * Sets every field assigned in bind back to null, so the activity keeps no view references
     * after unbind.
     */
    @Override
    public void unbind(T target) {
        target.etDisplayName = null;
        target.etPassword = null;
        target.etRepeatPassword = null;
        target.tvFinish = null;
        target.showPass = null;
        target.showRepeatPass = null;
    }
}
