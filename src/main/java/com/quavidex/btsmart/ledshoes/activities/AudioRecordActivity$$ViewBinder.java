/*
 * Binds the record screen's views and click handlers for AudioRecordActivity, then clears those
 * view fields again on unbind. Each required view is looked up in the source, cast to its field
 * type and stored on the target; the record button and the home view both send clicks to
 * target.onClick.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.utils.recording.WaveformView;

public class AudioRecordActivity$$ViewBinder<T extends AudioRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the layout, and the quoted text names the field
    // or method in that failure message. The same lookup serves both the field and the click
    // listener.
    view = finder.findRequiredView(source, R.id.img_star_record, "field 'ivStartRecord' and method 'onClick'");
    target.ivStartRecord = finder.castView(view, R.id.img_star_record, "field 'ivStartRecord'");
    // DebouncingOnClickListener drops rapid repeat taps, so one tap toggles recording only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.img_rec = finder.castView(finder.findRequiredView(source, R.id.img_recordimg, "field 'img_rec'"), R.id.img_recordimg, "field 'img_rec'");
    target.mWvWaveform = finder.castView(finder.findRequiredView(source, R.id.main_wv_waveform, "field 'mWvWaveform'"), R.id.main_wv_waveform, "field 'mWvWaveform'");
    target.img = finder.castView(finder.findRequiredView(source, R.id.img, "field 'img'"), R.id.img, "field 'img'");
    target.img_bg = finder.castView(finder.findRequiredView(source, R.id.img_bg, "field 'img_bg'"), R.id.img_bg, "field 'img_bg'");
    target.tvStart = finder.castView(finder.findRequiredView(source, R.id.tv_start, "field 'tvStart'"), R.id.tv_start, "field 'tvStart'");
    // Home is bound only for clicks and gets no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.home, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulls every bound field so the views can be released; code in the target must not touch them
   * after this.
   */
  @Override public void unbind(T target) {
    target.ivStartRecord = null;
    target.img_rec = null;
    target.mWvWaveform = null;
    target.img = null;
    target.img_bg = null;
    target.tvStart = null;
  }
}
