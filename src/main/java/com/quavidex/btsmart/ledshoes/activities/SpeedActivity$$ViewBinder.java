/*
 * Binds the speed screen: finds the required cb_open view and stores it as the target's checkbox.
 * It also routes clicks on the back and delete controls to the target's onClick through debouncing
 * listeners. unbind nulls the checkbox field but leaves those listeners attached.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;

public class SpeedActivity$$ViewBinder<T extends com.quavidex.btsmart.ledshoes.activities.SpeedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_open, "field 'mCheckBoxButton'");
    // castView casts to the field's type, so the cb_open view in the layout has to be a
    // CheckBoxButton.
    target.mCheckBoxButton = finder.castView(view, R.id.cb_open, "field 'mCheckBoxButton'");
    view = finder.findRequiredView(source, R.id.LL_back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onClick(clickedView);

        }
      });
    view = finder.findRequiredView(source, R.id.tv_delete_music, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onClick(clickedView);

        }
      });
  }

  @Override public void unbind(T target) {
    target.mCheckBoxButton = null;
  }
}
