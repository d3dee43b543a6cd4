/*
 * Shows the locally stored songs in a list and hands taps on them to the playback service.
 * initData fills the list and its adapter once. onStart binds and starts the service and registers
 * a receiver for playlist updates, and onStop undoes both, so each start is paired with one stop.
 * When the service connects or an update broadcast arrives, the rows refresh and the list scrolls
 * to the player's current index.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ActionNames;
import app.util.LocalDataStore;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.adapter.MusicPlaylistAdapter;
import com.quavidex.btsmart.ledshoes.entity.MusicInfo;
import com.quavidex.btsmart.ledshoes.service.PlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * Music play list.
 */
public class MusicPlaylistActivity extends BaseHomeActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.lv_playList)
    ListView lvPlaylist;

    @Bind(R.id.tv_playlist)
    TextView tvPlaylist;

    // data
    private List<MusicInfo> playList = new ArrayList<>();
    /**
     * Created in initPlaylistView and used without a null check by the service callback and the
     * receiver, so it must exist before onStart runs.
     */
    private MusicPlaylistAdapter adapter;
    /**
     * Null until onServiceConnected delivers the binder; onItemClick and the receiver check for
     * that.
     */
    private PlayService.PlayBinder playService;
    private PlaylistReceiver playlistReceiver;
    /**
     * Set once setPlaylist reports success, so the list is handed over once per activity instance;
     * a false return leaves it unset and the next tap tries again.
     */
    private boolean playlistLoaded;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_playlist;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupImmersive();
        initPlaylistView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerPlayService();
    }

    private void registerPlayService() {
        final Intent intent = new Intent(this, PlayService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Starting as well as binding keeps the service alive on its own terms, so unbinding in
        // onStop does not by itself end playback.
        startService(intent);

        // Register broadcast receiver
        playlistReceiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter(ActionNames.PLAYLIST_UPDATED);
        registerReceiver(playlistReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(playlistReceiver);
        unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playService = (PlayService.PlayBinder) service;
            if (playService.isPrepared()) {
            }
            adapter.notifyDataSetChanged();
            int index = playService.getCurrentIndex();
            lvPlaylist.setSelection(index); // Motion to the current selected item.
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void initPlaylistView() {
        // Setting playlist.
        LocalDataStore.loadLocalSongs(this, playList);

        // The count is formatted into the title once, for example 12 loaded songs pass "12". Later
        // broadcasts refresh the rows but not this count.
        tvPlaylist.setText(getString(R.string.music_play_list, playList.size() + ""));
        adapter = new MusicPlaylistAdapter(this, playList);
        lvPlaylist.setAdapter(adapter);
        lvPlaylist.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Until the service connection is delivered there is no player to hand the song to.
        if (playService == null) return;
        // Read before setPlaylist, so the comparison below uses the URL the player held before
        // this tap.
        String currentUrl = playService.getCurrentUrl();
        String clickedUrl = null;
        if (!playlistLoaded) {
            playlistLoaded = playService.setPlaylist(playList);
        }
        clickedUrl = playList.get(position).getUrl();
        // A prepared player with the tapped song already loaded toggles between pause and play.
        // Any other song, or an unprepared player, restarts playback at position. For example, if
        // item 3 is playing, tapping item 3 pauses it and tapping item 5 plays item 5. A null
        // current URL never equals the tapped one, so it also goes to setIndexAndPlay.
        if (playService.isPrepared()) {
            playService.setCurrentIndex(position);
            if (clickedUrl.equals(currentUrl)) {
                if (playService.isPlaying()) {
                    playService.pause();
                } else {
                    playService.play();
                }
            } else {
            	playService.setIndexAndPlay(position);
            }
        } else {
        	playService.setIndexAndPlay(position);
        }
    }

    @Override
    @OnClick({R.id.LL_back, R.id.tv_delete_music})
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }

    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
            // A broadcast can arrive before the service connects, so only the scroll depends on
            // the binder.
            if (playService != null) lvPlaylist.setSelection(playService.getCurrentIndex());
        }
    }
}
