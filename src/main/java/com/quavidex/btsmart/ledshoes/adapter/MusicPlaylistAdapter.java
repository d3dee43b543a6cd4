/*
 * Binds each song row by reading the stored recent-songs history into the shared playlist field
 * through LocalDataStore.loadRecentSongs and comparing the history's last url with the row's url.
 * The history is read again on every bind, so the highlight follows storage as it stands when each
 * row is bound. currentSong and rowSong are fields rather than locals, so they live across binds.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.LocalDataStore;

import butterknife.Bind;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.entity.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists songs and highlights the one whose url equals the last entry of the stored recent-songs
 * list, showing its delete icon.
 */
public class MusicPlaylistAdapter extends BaseListAdapter {

    private List<MusicInfo> playlist = new ArrayList<>();
    private String currentSong = "";
    private String rowSong = "";

    public MusicPlaylistAdapter(Context context, List items) {
        super(context, items);
    }

    protected MusicHolder createMusicHolder(View view) {
        return new MusicHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_list_music;
    }

    @Override
    protected BaseHolder createHolder(View view) {
        return createMusicHolder(view);
    }

    @Override
    protected void onBindViewHolder(BaseHolder holder, int position) {
        bindMusicHolder((MusicHolder) holder, position);
    }

    /**
     * 绑定holder（更新歌曲名（歌手）），不一样的颜色显示
     */
    protected void bindMusicHolder(MusicHolder holder, final int position) {
        // Row text is artist and title joined by a hyphen, e.g. "Artist-Song".
        MusicInfo musicInfo = (MusicInfo) items.get(position);
        holder.tvArtistSong.setText(musicInfo.getArtist() + "-" + musicInfo.getName());
        // Called once per bound row, so storage is read each time any row is bound.
        LocalDataStore.loadRecentSongs(context, playlist);
        if (playlist.size() > 0) {
            // The last entry of the history is taken as the current song.
            currentSong = playlist.get(playlist.size() - 1).getUrl();
            rowSong = musicInfo.getUrl();
        }
        // The size check matters: with an empty history, currentSong and rowSong may still hold
        // values from an earlier bind, and no row should be highlighted.
        if (rowSong.equals(currentSong) && playlist.size() > 0) {
            holder.tvArtistSong.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.imgDelete.setVisibility(View.VISIBLE);
        } else {
            holder.tvArtistSong.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.imgDelete.setVisibility(View.GONE);
        }
    }

    protected static class MusicHolder extends BaseHolder {

        @Bind(R.id.tv_name_artist)
        TextView tvArtistSong;
        @Bind(R.id.img_popu_delete)
        ImageView imgDelete;

        public MusicHolder(View itemView) {
            super(itemView);
        }
    }
}
