/*
 * Wires a HorseAdapter.ColorfulHolder to its row: bind finds the image and name views by id and
 * stores them in the holder's fields, each lookup naming its field for error messages, and unbind
 * nulls both fields again.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmart.ledshoes.R;

public class HorseAdapter$ColorfulHolder$$ViewBinder<T extends HorseAdapter.ColorfulHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_colorful, "field 'imgColorful'");
    target.imgColorful = finder.castView(view, R.id.img_colorful, "field 'imgColorful'");
    view = finder.findRequiredView(source, R.id.tv_name_color, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name_color, "field 'tvName'");
  }

  @Override public void unbind(T target) {
    target.imgColorful = null;
    target.tvName = null;
  }
}
