/*
 * Wires AboutActivity to its layout: bind looks up the required tv_version view and casts it into
 * the field, and puts a debouncing click listener on the home view that forwards to onClick.
 * unbind clears only tv_version, so the listener stays on the view.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;

public class AboutActivity$$ViewBinder<T extends com.quavidex.btsmart.ledshoes.activities.AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tv_version'");
    target.tv_version = finder.castView(view, R.id.tv_version, "field 'tv_version'");
    view = finder.findRequiredView(source, R.id.home, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tv_version = null;
  }
}
