/*
 * Copies the two views SplashActivity needs from the inflated layout into its fields, looking each
 * one up by resource id and casting it to the field's type; unbind clears both fields so the
 * activity no longer holds them.
 */
package com.dordarex.spikaenterprisev2;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cvMainLayout, "field 'cardView'");
    target.cardView = finder.castView(view, R.id.cvMainLayout, "field 'cardView'");
    view = finder.findRequiredView(source, R.id.buttonLogin, "field 'buttonLogin'");
    target.buttonLogin = finder.castView(view, R.id.buttonLogin, "field 'buttonLogin'");
  }

  @Override public void unbind(T target) {
    target.cardView = null;
    target.buttonLogin = null;
  }
}
