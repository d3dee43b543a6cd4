/*
 * Looks up the playlist screen's views in the given source and stores them in the target's fields.
 * It also sends clicks on the back and delete controls to the target's onClick through debouncing
 * listeners. bind has to run before the activity reads lvPlaylist or tvPlaylist, and unbind clears
 * those two fields afterwards.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;

public class MusicPlaylistActivity$$ViewBinder<T extends com.quavidex.btsmart.ledshoes.activities.MusicPlaylistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the layout, so a
    // renamed view id shows up here at bind time.
    view = finder.findRequiredView(source, R.id.lv_playList, "field 'lvPlaylist'");
    target.lvPlaylist = finder.castView(view, R.id.lv_playList, "field 'lvPlaylist'");
    view = finder.findRequiredView(source, R.id.tv_playlist, "field 'tvPlaylist'");
    target.tvPlaylist = finder.castView(view, R.id.tv_playlist, "field 'tvPlaylist'");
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

  /**
   * Only the fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.lvPlaylist = null;
    target.tvPlaylist = null;
  }
}
