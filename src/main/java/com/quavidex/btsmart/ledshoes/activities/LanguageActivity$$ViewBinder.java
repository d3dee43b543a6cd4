/*
 * Connects LanguageActivity to its layout: bind copies five flag image views into the activity's
 * fields and routes clicks on the home view and five language text views to the activity's single
 * onClick, and unbind clears the image fields. Every lookup is required, so bind only works once
 * the activity's view hierarchy exists.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;

public class LanguageActivity$$ViewBinder<T extends LanguageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a label naming the target field, which the finder uses in its error when
    // the id is missing or the view has the wrong type.
    target.img_china = finder.castView(finder.findRequiredView(source, R.id.img_china, "field 'img_china'"), R.id.img_china, "field 'img_china'");
    target.img_english = finder.castView(finder.findRequiredView(source, R.id.img_english, "field 'img_english'"), R.id.img_english, "field 'img_english'");
    target.img_protugues = finder.castView(finder.findRequiredView(source, R.id.img_protugues, "field 'img_protugues'"), R.id.img_protugues, "field 'img_protugues'");
    target.img_francais = finder.castView(finder.findRequiredView(source, R.id.img_francais, "field 'img_francais'"), R.id.img_francais, "field 'img_francais'");
    target.img_deutsch = finder.castView(finder.findRequiredView(source, R.id.img_deutsch, "field 'img_deutsch'"), R.id.img_deutsch, "field 'img_deutsch'");
    // All six click targets share target.onClick, which tells them apart by view id;
    // DebouncingOnClickListener ignores rapid repeat clicks before forwarding.
    view = finder.findRequiredView(source, R.id.home, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_china, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_english, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_protugues, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_francais, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_deutsch, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the image fields are cleared; the click listeners set in bind stay attached to their
    // views.
    target.img_china = null;
    target.img_english = null;
    target.img_protugues = null;
    target.img_francais = null;
    target.img_deutsch = null;
  }
}
