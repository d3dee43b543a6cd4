/*
 * Connects LightFragment's layout to its code. It looks up the color disk and the light switch
 * into the fragment's package-private fields and routes clicks on the eight color swatch views to
 * LightFragment.onClick. The field names and view ids here must match the @Bind and @OnClick
 * annotations in LightFragment.
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.widget.ColorPickerView;

public class LightFragment$$ViewBinder<T extends LightFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws when the id is missing from the layout, and castView throws if the
    // view is not the expected type; the quoted text names the field in that error message.
    target.colorDisk = (ColorPickerView) finder.castView((View) finder.findRequiredView(source, R.id.colorPickerDisk, "field 'colorDisk'"), R.id.colorPickerDisk, "field 'colorDisk'");
    target.cbLightOn = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.cb_light_on, "field 'cbLightOn'"), R.id.cb_light_on, "field 'cbLightOn'");
    ((View) finder.findRequiredView(source, R.id.tv_white, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view
      ) {
        target.onClick(view);
      }
    });
    ((View) finder.findRequiredView(source, R.id.tv_yellow, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view
      ) {
        target.onClick(view);
      }
    });
    ((View) finder.findRequiredView(source, R.id.tv_red, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view
      ) {
        target.onClick(view);
      }
    });
    ((View) finder.findRequiredView(source, R.id.tv_blue, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view
      ) {
        target.onClick(view);
      }
    });
    ((View) finder.findRequiredView(source, R.id.tv_green, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view
      ) {
        target.onClick(view);
      }
    });
    ((View) finder.findRequiredView(source, R.id.tv_cyan, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view
      ) {
        target.onClick(view);
      }
    });
    ((View) finder.findRequiredView(source, R.id.tv_purple, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view
      ) {
        target.onClick(view);
      }
    });
    ((View) finder.findRequiredView(source, R.id.tv_orange, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view
      ) {
        target.onClick(view);
      }
    });
  }

  /**
   * Only the two fields are nulled; the swatch click listeners are left on their views.
   */
  @Override
  public void unbind(T target) {
    target.colorDisk = null;
    target.cbLightOn = null;
  }
}
