/*
 * Connects the fragment's layout views to ModeFragment's fields and later lets go of them. bind
 * looks up each required view by resource id in source, casts it to the field's declared type and
 * stores it on target. unbind sets the same ten fields back to null. bind must run once the layout
 * is inflated and before the fragment uses any of these fields.
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmart.ledshoes.R;

public class ModeFragment$$ViewBinder<T extends ModeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and cast is paired on one resource id. The quoted field name goes into the error
   * ButterKnife raises when a required view is missing from source, so any id absent from the
   * layout fails here at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridView, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.gridView_strobe, "field 'mGridViewStrobe'");
    target.mGridViewStrobe = finder.castView(view, R.id.gridView_strobe, "field 'mGridViewStrobe'");
    view = finder.findRequiredView(source, R.id.gridView_cool, "field 'mGridViewCool'");
    target.mGridViewCool = finder.castView(view, R.id.gridView_cool, "field 'mGridViewCool'");
    view = finder.findRequiredView(source, R.id.tab_mode, "field 'mTabMode'");
    target.mTabMode = finder.castView(view, R.id.tab_mode, "field 'mTabMode'");
    view = finder.findRequiredView(source, R.id.LinLayout_gridViewStrode, "field 'linearLayoutGridViewStrode'");
    target.linearLayoutGridViewStrode = finder.castView(view, R.id.LinLayout_gridViewStrode, "field 'linearLayoutGridViewStrode'");
    view = finder.findRequiredView(source, R.id.LinLayout_gridView, "field 'linearLayoutGridView'");
    target.linearLayoutGridView = finder.castView(view, R.id.LinLayout_gridView, "field 'linearLayoutGridView'");
    view = finder.findRequiredView(source, R.id.LinLayout_gridViewCool, "field 'linearLayoutGridViewCool'");
    target.linearLayoutGridViewCool = finder.castView(view, R.id.LinLayout_gridViewCool, "field 'linearLayoutGridViewCool'");
    view = finder.findRequiredView(source, R.id.seekBar_speed, "field 'mSeekBarSpeed'");
    target.mSeekBarSpeed = finder.castView(view, R.id.seekBar_speed, "field 'mSeekBarSpeed'");
    view = finder.findRequiredView(source, R.id.seekBar_flashspeed, "field 'mSeekBarFlashSpeed'");
    target.mSeekBarFlashSpeed = finder.castView(view, R.id.seekBar_flashspeed, "field 'mSeekBarFlashSpeed'");
    view = finder.findRequiredView(source, R.id.lin_speed, "field 'linSpeed'");
    target.linSpeed = finder.castView(view, R.id.lin_speed, "field 'linSpeed'");
  }

  /**
   * Clearing every bound field stops the fragment from holding views after its layout is torn
   * down. A field added to bind also needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mGridView = null;
    target.mGridViewStrobe = null;
    target.mGridViewCool = null;
    target.mTabMode = null;
    target.linearLayoutGridViewStrode = null;
    target.linearLayoutGridView = null;
    target.linearLayoutGridViewCool = null;
    target.mSeekBarSpeed = null;
    target.mSeekBarFlashSpeed = null;
    target.linSpeed = null;
  }
}
