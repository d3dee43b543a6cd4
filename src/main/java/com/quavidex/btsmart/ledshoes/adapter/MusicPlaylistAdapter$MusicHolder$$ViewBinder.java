/*
 * Wires a MusicPlaylistAdapter.MusicHolder to its row: bind finds the artist-and-song text and the
 * delete icon by id and assigns them to the holder's fields, each lookup naming its field for
 * errors, and unbind nulls both fields.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmart.ledshoes.R;

public class MusicPlaylistAdapter$MusicHolder$$ViewBinder<T extends MusicPlaylistAdapter.MusicHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name_artist, "field 'tvArtistSong'");
    target.tvArtistSong = finder.castView(view, R.id.tv_name_artist, "field 'tvArtistSong'");
    view = finder.findRequiredView(source, R.id.img_popu_delete, "field 'imgDelete'");
    target.imgDelete = finder.castView(view, R.id.img_popu_delete, "field 'imgDelete'");
  }

  @Override public void unbind(T target) {
    target.tvArtistSong = null;
    target.imgDelete = null;
  }
}
