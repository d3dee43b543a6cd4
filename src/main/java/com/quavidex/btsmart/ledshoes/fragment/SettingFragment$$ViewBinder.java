/*
 * Wires the settings fragment's views to its fields and click handler. bind looks up each view id
 * in the source, casts it into the matching fragment field, and gives clickable views a debouncing
 * listener that forwards to target.onClick. That onClick tells the views apart by id. unbind
 * clears the field references again. bind must therefore run before the fragment touches any of
 * these fields, and after unbind those fields are null.
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.widget.CheckBoxButton;

// Generated code from Butter Knife. Do not modify!
public class SettingFragment$$ViewBinder<T extends com.quavidex.btsmart.ledshoes.fragment.SettingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every id in turn. findRequiredView fails with the
   * description string when an id is absent from the source, so a layout missing any of these ids
   * stops binding at that point.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_open, "field 'cb_open'");
    target.cb_open = finder.castView(view, R.id.cb_open, "field 'cb_open'");
    view = finder.findRequiredView(source, R.id.cb_close, "field 'cb_close'");
    target.cb_close = finder.castView(view, R.id.cb_close, "field 'cb_close'");
    view = finder.findRequiredView(source, R.id.cb_call, "field 'cb_call'");
    target.cb_call = finder.castView(view, R.id.cb_call, "field 'cb_call'");
    // The description names both the field and the click method, so a failure message shows both
    // uses of this id.
    view = finder.findRequiredView(source, R.id.tv_no, "field 'tv_no' and method 'onClick'");
    target.tv_no = finder.castView(view, R.id.tv_no, "field 'tv_no'");
    // DebouncingOnClickListener swallows a click that arrives before the previous debounced click
    // has been released. This keeps rapid repeat taps from running onClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    // tv_yao is bound as a field only and gets no click listener.
    view = finder.findRequiredView(source, R.id.tv_yao, "field 'tv_yao'");
    target.tv_yao = finder.castView(view, R.id.tv_yao, "field 'tv_yao'");
    view = finder.findRequiredView(source, R.id.tv_random, "field 'tv_random' and method 'onClick'");
    target.tv_random = finder.castView(view, R.id.tv_random, "field 'tv_random'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_colorful, "field 'tv_colorful' and method 'onClick'");
    target.tv_colorful = finder.castView(view, R.id.tv_colorful, "field 'tv_colorful'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tv_status' and method 'onClick'");
    target.tv_status = finder.castView(view, R.id.tv_status, "field 'tv_status'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_language, "field 'tv_language' and method 'onClick'");
    target.tv_language = finder.castView(view, R.id.tv_language, "field 'tv_language'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tv_version' and method 'onClick'");
    target.tv_version = finder.castView(view, R.id.tv_version, "field 'tv_version'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_exit, "field 'tv_exit' and method 'onClick'");
    target.tv_exit = finder.castView(view, R.id.tv_exit, "field 'tv_exit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    // The three image markers are bound as fields only; the fragment toggles their visibility to
    // mark the selected shake mode.
    view = finder.findRequiredView(source, R.id.img_no, "field 'img_no'");
    target.img_no = finder.castView(view, R.id.img_no, "field 'img_no'");
    view = finder.findRequiredView(source, R.id.img_random, "field 'img_random'");
    target.img_random = finder.castView(view, R.id.img_random, "field 'img_random'");
    view = finder.findRequiredView(source, R.id.img_colorful, "field 'img_colorful'");
    target.img_colorful = finder.castView(view, R.id.img_colorful, "field 'img_colorful'");
    // tv_concet, tv_about and tv_yuyan only get a click listener and fill no field. That is why
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_concet, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_about, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_yuyan, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Sets to null each of the fourteen fields filled in bind. The click listeners stay attached to
   * their views.
   */
  @Override public void unbind(T target) {
    target.cb_open = null;
    target.cb_close = null;
    target.cb_call = null;
    target.tv_no = null;
    target.tv_yao = null;
    target.tv_random = null;
    target.tv_colorful = null;
    target.tv_status = null;
    target.tv_language = null;
    target.tv_version = null;
    target.tv_exit = null;
    target.img_no = null;
    target.img_random = null;
    target.img_colorful = null;
  }
}
