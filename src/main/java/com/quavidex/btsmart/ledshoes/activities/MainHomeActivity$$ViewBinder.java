/*
 * Binds MainHomeActivity's back container and bottom tab bar into its mBack and mTabBottomLayout
 * fields as required views, and clears both on unbind, which is why setBackVisibility checks mBack
 * for null.
 */
package com.quavidex.btsmart.ledshoes.activities;

import butterknife.ButterKnife;

import com.quavidex.btsmart.ledshoes.R;

public class MainHomeActivity$$ViewBinder<T extends MainHomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mBack = finder.castView(finder.findRequiredView(source, R.id.LL_back, "field 'mBack'"), R.id.LL_back, "field 'mBack'");
    target.mTabBottomLayout = finder.castView(finder.findRequiredView(source, R.id.main_bottombar_container, "field 'mTabBottomLayout'"), R.id.main_bottombar_container, "field 'mTabBottomLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mBack = null;
    target.mTabBottomLayout = null;
  }
}
