/*
 * Plays a playlist of MusicInfo tracks through one MediaPlayer, which bound clients drive through
 * PlayBinder. playCurrent resets the player, loads the URL at currentIndex and prepares it
 * asynchronously. When preparation finishes, it starts playback, rewrites that track's row in the
 * "recently" table and broadcasts ACTION_STATE. On completion, skipNext picks the next index
 * according to playMode and playCurrent runs again. App pause and resume broadcasts, phone-state
 * changes and audio-focus changes all pause or restart the same player, while the flags below
 * remember what was playing so it can be resumed.
 */
package com.quavidex.btsmart.ledshoes.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import app.util.ActionNames;
import db.DatabaseHelper;

import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.entity.MusicInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayService extends Service {
    /**
     * Position in seconds, recorded when takeSnapshot(true) saves the list.
     */
    private int savedPosition;
    /**
     * Set by takeSnapshot; while true, a prepared track does not update the recently table.
     */
    private boolean snapshotMode;
    /**
     * Stays -1 until the first saved snapshot, and is returned by getSavedIndex.
     */
    private int savedIndex = -1;
    private boolean wasPlaying; //是否在播放？来电广播静音设置
    /**
     * Whether the player was playing when a call went off-hook or the phone rang; an IDLE state
     * restarts it if either is set.
     */
    private boolean playingBeforeCall;
    private boolean playingBeforeRing;
    /**
     * Each of these two flags makes its phone state pause only once, until IDLE clears them.
     */
    private boolean callOffHook;
    private boolean ringing;
    /**
     * Written by pausePlayback with whether playback was running, so a later focus gain restarts
     * only what a focus loss paused.
     */
    private boolean resumeOnFocus;

    private byte unusedByte;
    /**
     * Package-visible list filled by takeSnapshot; that same instance is handed back on every
     * call.
     */
    ArrayList<MusicInfo> snapshot = new ArrayList<MusicInfo>();
    private List<MusicInfo> playlist = new ArrayList<MusicInfo>();
    /**
     * Becomes true when a track finishes preparing, and false when the player is released or the
     * playlist is emptied; getCurrentUrl returns "" while it is false.
     */
    private boolean prepared;
    private int unusedCounter;

    /**
     * Index into playlist; setters accept any int, and readers compare it with the list size
     * before using it.
     */
    private int currentIndex;

    private MediaPlayer mediaPlayer;
    /**
     * Kept so the player that setPlaylist creates after a release gets the same completion
     * handling.
     */
    private MediaPlayer.OnCompletionListener completionListener;

    private AudioFocusListener focusListener;
    private AudioManager audioManager;
    private PlaybackReceiver receiver;
    private PlayBinder binder;

    /**
     * 0 cycles through the list, 1 picks a random track and 2 repeats the track; any other value
     * leaves the index unchanged, so the track also repeats.
     */
    public int playMode = 0;

    private SQLiteDatabase database;
    private Notification notification;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private String appName;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        // Writable handle for the "recently" table used by the recent-list methods.
        database = DatabaseHelper.getInstance(this).getWritableDatabase();
        mediaPlayer.setOnCompletionListener(completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In mode 2 the index is kept, so the finished track is prepared and played again.
                if (2 != playMode) skipNext();
                playCurrent();
            }
        });
        /** 广播 **/
        receiver = new PlaybackReceiver();
        // The receiver reacts to the app's pause and resume actions and to phone-state changes.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.ACTION_PAUSE);
        filter.addAction(ActionNames.ACTION_RESUME);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);

        initAudio();
        appName = CorApp.getApp().getResources().getString(R.string.app_name);

        // From API 26 on, a foreground notification needs a channel, so channel "1" is created
        // first; channelId is a field initialised before onCreate runs.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), channelId).build();
            startForeground(1, notification);
        }
    }

    /* 初始化Audio */
    private void initAudio() {
        // Created lazily; a repeat call reuses the existing manager and listener.
        if (audioManager == null) {
            audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            focusListener = new AudioFocusListener();
        }
    }

    /* 请求焦点 */
    private void requestFocus() {
        if (audioManager != null) {
            // When focus is granted and a client is bound, a true resumeOnFocus starts the player.
            // Otherwise pausePlayback records whether it was playing and pauses it, which sets
            // resumeOnFocus for the next grant.
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus
                    (focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
                Log.i("PlayService", "requestAudioFocus successfully.");
                if (binder != null) {
                    if (resumeOnFocus) {
                        resumePlayback();
                    } else {
                        pausePlayback();
                    }
                }
            } else {
                Log.i("PlayService", "requestAudioFocus failed.");
            }
        }
    }

    private void resumePlayback() {
        // resumeOnFocus is left as it is, so a later focus gain will start the player again.
        mediaPlayer.start();
        sendBroadcast(new Intent(ActionNames.ACTION_STATE));
    }

    private void pausePlayback() {
        // binder.pause also broadcasts ACTION_STATE; if nothing was playing, the flag becomes
        // false and a later gain does not start playback.
        resumeOnFocus = binder.isPlaying();
        if (resumeOnFocus) binder.pause();
    }

    /**
     * 音频焦点变化监听实现类
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e("PlayService", "focusChange==" + focusChange);
            // binder only exists after onBind, so focus changes are ignored until a client binds.
            if (binder != null) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN: // 获得焦点
                        if (resumeOnFocus) {
                            resumePlayback();
                        }
                        break;
                    //暂时失去焦点
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A loss that allows ducking is handled like a transient loss: playback pauses
                    // instead of lowering its volume.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        pausePlayback();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS: // 长久失去焦点,系统要求释放焦点
                        pausePlayback();
                        break;
                    default:
                        break;
                }
            }
        }
    }



    String channelId = "1";

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind makes a new PlayBinder, but all of them work on this service's shared fields.
        binder = new PlayBinder();
        return binder;
    }

    public void playCurrent() {
        if (playlist.size() > 0 && currentIndex < playlist.size() && mediaPlayer != null) {
            try {
                requestFocus();
                // reset returns a used player to the idle state, which setDataSource needs;
                // prepareAsync returns at once, and playback starts in onPrepared.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(playlist.get(currentIndex).getUrl());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        prepared = true;

                        if (!snapshotMode) {
                            // Deleting before inserting keeps one row per URL in the recently
                            // table, with the latest play inserted last.
                            removeFromRecent();
                            addToRecent();
                        }
                        Intent info = new Intent(ActionNames.ACTION_STATE);
                        sendBroadcast(info);
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public boolean isEmpty(String s) {
        return s == null || s.equals("");
    }

    protected void removeFromRecent() {
        // Deletes every recently row whose playUrl equals the current track's URL.
        if (playlist.size() > 0 && currentIndex < playlist.size()) {
            database.delete("recently", "playUrl= ?",
                    new String[]{playlist.get(currentIndex).getUrl()});
        }
    }

    protected void clearRecent() {
        // Removes the recently rows of each track in the current playlist; nothing is deleted when
        // the list is empty or the index is past its end.
        if (playlist.size() > 0 && currentIndex < playlist.size()) {
            for (int i = 0; i < playlist.size(); i++) {
                database.delete("recently", "playUrl= ?", new String[]{playlist.get(i).getUrl()});
            }
        }
    }

    protected void addToRecent() {
        if (playlist.size() > 0 && currentIndex < playlist.size()) {
            ContentValues values = new ContentValues();
            MusicInfo m = playlist.get(currentIndex);
            values.put("title", m.getName());
            values.put("artist", m.getArtist());
            values.put("playUrl", m.getUrl());
            // The track's own id is stored as the row's _id.
            values.put("_id", m.getId());
            values.put("albumId", m.getAlbumId());
            values.put("duration", m.getDuration());
            database.insert("recently", null, values);
        }
    }

    private void skipNext() {
        switch (playMode) {
            case 0:// LIST_CYCLE
                // Example: with 3 tracks, index 2 becomes 3, which is above 2, so it wraps to 0.
                currentIndex++;
                if (currentIndex > playlist.size() - 1) {
                    currentIndex = 0;
                }
                break;
            case 1:// RANDOM_CYCLE
                // nextInt needs a positive bound, so an empty playlist keeps the index.
                if (playlist.size() > 0) currentIndex = new Random().nextInt(playlist.size());
                break;
            // 2: SINGLE_CYCLE, index unchanged
            default:
                break;
        }
    }

    private void skipPrevious() {
        switch (playMode) {
            case 0:
                // Example: with 3 tracks, index 0 becomes -1 and wraps to 2; on an empty list it
                // stays at -1, which the size check in playCurrent then skips.
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = playlist.size() - 1;
                }
                break;
            case 1:
                if (playlist.size() > 0) currentIndex = new Random().nextInt(playlist.size());
                break;
            //case2:不变
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and gives up focus before releasing the player, which also
        // clears the recent rows.
        if (receiver != null) unregisterReceiver(receiver);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        super.onDestroy();
        releasePlayer();
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // The service stops itself here too; binder methods afterwards check for the null
            // player, and nothing counts as prepared until a new player prepares a track.
            stopSelf();
            mediaPlayer = null;
            prepared = false;
        }
        // Runs even when the player was already released.
        clearRecent();
    }

    /**
     * 播放状态变化接收器
     */
    class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("action", "action:" + action);
            // Broadcasts are ignored while no player exists.
            if (mediaPlayer != null) {
                /** app 设置暂停 **/
                if (action.equals(ActionNames.ACTION_PAUSE)) {
                    // Remembers whether this pause actually stopped playback, so RESUME restarts
                    // only in that case; otherwise RESUME just pauses.
                    wasPlaying = mediaPlayer.isPlaying();
                    if (wasPlaying) {
                        mediaPlayer.pause();
                    }
                } else if (action.equals(ActionNames.ACTION_RESUME)) {
                    if (wasPlaying) {
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.pause();
                    }
                } else if (action.equals("android.intent.action.PHONE_STATE")) {
                    // The call state arrives as the "state" extra.
                    String state = (String) intent.getExtras().get("state");
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        Log.e("CALL_STATE_RINGING", "incomingNumber");
                        if (!ringing) {
                            ringing = true;
                            playingBeforeRing = mediaPlayer.isPlaying();
                            if (playingBeforeRing) mediaPlayer.pause();
                            sendBroadcast(new Intent(ActionNames.ACTION_STATE));
                        }
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        if (!callOffHook) {
                            callOffHook = true;
                            playingBeforeCall = mediaPlayer.isPlaying();
                            if (playingBeforeCall) mediaPlayer.pause();
                            sendBroadcast(new Intent(ActionNames.ACTION_STATE));
                        }
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        // Example: ringing while playing pauses and sets playingBeforeRing; going
                        // off-hook then finds the player paused; IDLE restarts the player through
                        // playingBeforeRing.
                        if (playingBeforeCall) mediaPlayer.start();
                        ringing = callOffHook = false;
                        if (playingBeforeRing) mediaPlayer.start();
                    }
                }
                // Whenever the player exists, each handled broadcast ends with an ACTION_STATE, so
                // ringing and off-hook send it twice.
                sendBroadcast(new Intent(ActionNames.ACTION_STATE));
            }
        }
    }

    public class PlayBinder extends Binder {

        public void setIndexAndPlay(int index) {
            // No bounds check here; the guard in playCurrent decides whether anything plays.
            currentIndex = index;
            playCurrent();
        }

        public boolean isPlaying() {
            // Returns false when the index lies past the list end or there is no player.
            if (playlist.size() > 0 && currentIndex < playlist.size()) {
                return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
            }
            return false;
        }

        public int getAudioSessionId() {
            return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();

        }

        public void play() {
            if (playlist.size() > 0 && currentIndex < playlist.size() && mediaPlayer != null) {
                requestFocus();
                mediaPlayer.start();
                Intent info = new Intent(ActionNames.ACTION_STATE);
                sendBroadcast(info);
            }
        }

        public void stop() {
            // Broadcasts nothing and leaves prepared unchanged.
            if (mediaPlayer != null) mediaPlayer.stop();
        }

        public void pause() {
            if (playlist.size() > 0 && currentIndex < playlist.size() && mediaPlayer != null) {
                mediaPlayer.pause();
                Intent info = new Intent(ActionNames.ACTION_STATE);
                sendBroadcast(info);
            }
        }

        public ArrayList<MusicInfo> takeSnapshot(boolean save) {

            // True copies the list, index and position; false only leaves snapshot mode and
            // returns the last saved copy.
            if (save) {
                snapshot.clear();
                snapshot.addAll(playlist);
                savedIndex = currentIndex;
                savedPosition = getPositionSeconds();
            }
            snapshotMode = save;
            return snapshot;
        }

        public int getSavedIndex() {
            return savedIndex;
        }

        public boolean isPrepared() {
            return prepared;
        }

        public int getPositionSeconds() {
            // Converts milliseconds to whole seconds, e.g. 61500 ms becomes 61.
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() / 1000 : 0;
        }

        public void seekTo(int position) {
            // Takes milliseconds, while seekToSeconds multiplies by 1000, e.g. 90 becomes 90000.
            if (mediaPlayer != null) mediaPlayer.seekTo(position);
        }

        public void seekToSeconds(int seconds) {
            if (mediaPlayer != null) mediaPlayer.seekTo(seconds * 1000);
        }

        public boolean setPlaylist(List<MusicInfo> list) {

            // Applies only while a prepared track from a non-empty list is playing. If its URL is
            // in the new list, the current index moves to it; if absent, playback restarts at the
            // current index of the new list, which is reset to 0 when it lies beyond its end.
            boolean restart = false;
            if (isPrepared() && list.size() > 0 && isPlaying()) {
                String url = getCurrentUrl();
                boolean applyNow = false;
                for (int i = 0; i < list.size(); i++) {
                    // If the URL appears more than once, the last matching index wins.
                    if (url.equals(list.get(i).getUrl())) {
                        applyNow = true;
                        currentIndex = i;
                    }
                }

                if (!applyNow) {
                    if (currentIndex > list.size() - 1) {
                        currentIndex = 0;
                    }
                    restart = true;
                }
            }
            playlist.clear();
            playlist.addAll(list);
            if (restart) playCurrent();
            // An empty list releases the player and broadcasts ACTION_STATE; the earlier pause()
            // call already sees the empty playlist, so its guard skips it.
            if (list.size() <= 0 && mediaPlayer != null) {
                prepared = false;
                pause();
                mediaPlayer.release();
                mediaPlayer = null;
                sendBroadcast(new Intent(ActionNames.ACTION_STATE));
            } else if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(completionListener);
            }

            return true;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public MusicInfo getCurrentSong() {
            // Returns null when the list is empty or the index is out of range.
            return playlist != null && playlist.size() > 0 && currentIndex < playlist.size() ?
                    playlist.get(currentIndex) : null;
        }

        public void next() {
            skipNext();
            playCurrent();
        }

        public void previous() {
            skipPrevious();
            playCurrent();
        }

        public int getPlayMode() {
            return playMode;
        }

        public String getCurrentUrl() {
            // Returns "" until a track has prepared, which is why setPlaylist checks isPrepared
            // before matching URLs.
            return prepared && playlist.size() > 0 && currentIndex < playlist.size() ?
                    playlist.get(currentIndex).getUrl() : "";
        }

        public void stopService() {
            // Releases the player, stops the service and clears the playlist's recent rows.
            releasePlayer();
        }

        public void setCurrentIndex(int currentIndex) {
            // Not range-checked; an index past the end makes the guarded methods do nothing.
            PlayService.this.currentIndex = currentIndex;
        }

        public List<MusicInfo> getPlaylist() {
            // Returns the live list, so changes made by the caller change what the service plays.
            return PlayService.this.playlist;
        }
    }
}
