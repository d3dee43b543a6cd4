/*
 * Tests the music tab and playlist screen against a content provider serving three songs.
 * ShadowMediaPlayer knows each song's duration, and VisualizerLimits supplies the visualizer's
 * capture limits. Each test starts on the main screen with one shoe connected and plays songs
 * through the playlist screen; the shoe's latest written frame shows what the music sent to its
 * lights. Helpers read the fragment's visualizer and play service by reflection, so renaming those
 * fields breaks these tests. levelFor fills one FFT capture with a single value and returns the
 * level byte of an F3 frame, or -1 if the latest frame is something else.
 */
package com.quavidex.btsmart.ledshoes.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.activities.AudioRecordActivity;
import com.quavidex.btsmart.ledshoes.activities.MainHomeActivity;
import com.quavidex.btsmart.ledshoes.activities.MusicPlaylistActivity;
import com.quavidex.btsmart.ledshoes.entity.MusicInfo;
import com.quavidex.btsmart.ledshoes.fragment.MusicFragment;
import com.quavidex.btsmart.ledshoes.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.LocalDataStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicTest.VisualizerLimits.class)
public class MusicTest {
    private static final String MAC = "11:22:33:44:55:66";
    /**
     * Each row holds id, title, artist, file path and duration in milliseconds; the path is also
     * the key ShadowMediaPlayer uses for the song.
     */
    private static final String[][] SONGS = {
            {"1", "Alpha", "Ann", "/sdcard/Music/alpha.mp3", "180000"},
            {"2", "Beta", "Bob", "/sdcard/Music/beta.mp3", "200000"},
            {"3", "Gamma", "Cat", "/sdcard/Music/gamma.mp3", "220000"}};

    /** The phone's visualizer limits (native statics that ShadowVisualizer leaves out). */
    @Implements(Visualizer.class)
    public static class VisualizerLimits extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Fixed capture sizes and a fixed maximum rate are returned, so the app's visualizer
            // setup has values to read.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    /** The device's media store: one row per song, with the columns LocalDataStore reads. */
    public static class MediaStoreRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns use MediaStore names; every query, whatever its arguments, returns all
            // three songs with album id 0.
            MatrixCursor rows = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.ARTIST,
                    Media.DATA, Media.DURATION, Media.ALBUM_ID});
            for (String[] song : SONGS) {
                rows.addRow(new Object[]{song[0], song[1], song[2], song[3], song[4], 0});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: the type is null and inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainHomeActivity home;
    private ShadowBluetoothGatt shoe;

    @Before
    public void startAtTheMusicTab() {
        // "media" is the MediaStore authority, so the app's media queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        for (String[] song : SONGS) {
            // Gives each path its duration and no preparation delay, so playing it can prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song[3]),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[4]), 0));
        }
        home = (MainHomeActivity) AppHost.launchWith(MAC);
        // The shoe's shadow is kept so tests can read the frames the music sends.
        shoe = AppHost.answer(MAC);
    }

    private MusicPlaylistActivity openPlaylist() {
        AppHost.click(home.findViewById(R.id.img_playlist));
        MusicPlaylistActivity playlist = (MusicPlaylistActivity) AppHost.next();
        // Runs pending main-thread work so the playlist is filled before it is used.
        ShadowLooper.idleMainLooper();
        return playlist;
    }

    private static TextView row(ListView list, int position) {
        // getChildAt counts the rows on screen, so it matches adapter positions only while the
        // list is scrolled to the top.
        return list.getChildAt(position).findViewById(R.id.tv_name_artist);
    }

    private MusicFragment music() {
        // The fragment is looked up by its class name used as the tag.
        return (MusicFragment) home.getSupportFragmentManager().findFragmentByTag(MusicFragment.class.getName());
    }

    private void tap(int id) {
        AppHost.click(home.findViewById(id));
    }

    /** Plays the song at position from the playlist screen, then leaves it. */
    private void play(int position) {
        MusicPlaylistActivity playlist = openPlaylist();
        AppHost.item((ListView) playlist.findViewById(R.id.lv_playList), position);
        playlist.finish();
    }

    private String title() {
        return AppHost.title(home.getTitleBar());
    }

    /** The shoes' level after the visualizer captures FFT bytes that are all value. */
    private int levelFor(final int value) {
        // Fetched on every call because a new song gets a new visualizer.
        Visualizer visualizer = ReflectionHelpers.getField(music(), "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) value);
                return Visualizer.SUCCESS;
            }
        });
        // One capture is triggered, so each call reflects exactly one FFT update.
        shadowOf(visualizer).triggerDataCapture();
        byte[] sent = shoe.getLatestWrittenBytes();
        // Masking with 0xFF reads the level as 0 to 255, because Java bytes are signed.
        return sent[0] == (byte) 0xF3 ? sent[4] & 0xFF : -1;
    }

    /**
     * The header counts three songs, rows show artist and title, and tapping row 1 plays it in the
     * accent colour. Tapping the playing row again pauses it, and a third tap resumes it.
     */
    @Test
    public void playlistListsTheSongsAndPlaysPausesAndResumesTheTappedOne() {
        MusicPlaylistActivity playlist = openPlaylist();
        ListView list = playlist.findViewById(R.id.lv_playList);
        assertEquals("Playlist (3)", ((TextView) playlist.findViewById(R.id.tv_playlist)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        // Each row is the artist and the title joined by a hyphen.
        assertEquals("Bob-Beta", row(list, 1).getText().toString());

        AppHost.item(list, 1);
        assertTrue(music().isPlaying());
        int accent = playlist.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, row(list, 1).getCurrentTextColor());
        assertFalse(accent == row(list, 0).getCurrentTextColor());
        AppHost.item(list, 1);
        assertFalse(music().isPlaying());
        AppHost.item(list, 1);
        assertTrue(music().isPlaying());
    }

    /**
     * Play with nothing chosen only shows a toast. A played song shows title and artist on two
     * lines, its length as the end time, and a spinning disc. next moves forward, two previous
     * steps from the second song wrap to the last, play pauses and stops the disc, and a seek
     * updates the start time.
     */
    @Test
    public void musicTabShowsTheSongAndItsButtonsPlaySkipAndSeek() {
        tap(R.id.img_play);
        assertEquals("No music found", ShadowToast.getTextOfLatestToast());

        play(0);
        assertEquals("Alpha\nAnn", title());
        // 180000 ms is three minutes, shown as 03:00.
        assertEquals("03:00", ((TextView) home.findViewById(R.id.tv_endtime)).getText().toString());
        assertNotNull(home.findViewById(R.id.img_music_disc).getAnimation());
        Bitmap cover = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.img_head)).getDrawable()).getBitmap();
        // With no album art, the cover is built from the ic_bg drawable.
        assertEquals(R.drawable.ic_bg, shadowOf(cover).getCreatedFromResId());

        Visualizer first = ReflectionHelpers.getField(music(), "visualizer");
        tap(R.id.img_next);
        assertEquals("Beta\nBob", title());
        // The song's visualizer is let go when the next one's is made.
        assertThrows(IllegalStateException.class, first::getEnabled);
        tap(R.id.img_pre);
        // From the second song, one previous step reaches the first and the next wraps to the
        // third.
        tap(R.id.img_pre);
        assertEquals("Gamma\nCat", title());
        tap(R.id.img_play);
        assertFalse(music().isPlaying());
        assertNull(home.findViewById(R.id.img_music_disc).getAnimation());

        SeekBar seekBar = home.findViewById(R.id.music_seekbar);
        AppHost.shown(seekBar);
        seekBar.setProgress(60);
        music().onStopTrackingTouch(seekBar);
        // A second of main-looper time lets the progress update run; progress 60 shows as 01:00,
        // one unit per second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(60, seekBar.getProgress());
        assertEquals("01:00", ((TextView) home.findViewById(R.id.tv_startime)).getText().toString());
    }

    /**
     * Playing the first, second and first song again keeps two entries: the repeat moves to the
     * end instead of being added twice.
     */
    @Test
    public void eachSongPlayedIsStoredOnceNewestLast() {
        play(0);
        play(1);
        play(0);
        List<MusicInfo> recent = LocalDataStore.loadRecentSongs(AppHost.app(), new ArrayList<MusicInfo>());
        assertEquals(2, recent.size());
        assertEquals("/sdcard/Music/beta.mp3", recent.get(0).getUrl());
        assertEquals("Alpha", recent.get(1).getName());
    }

    @Test
    public void playingMusicDrivesTheShoesLightsWithTheCurrentColour() {
        // Stores FF8000 as the shoe's colour; the music frame is expected to carry it.
        LocalDataStore.setDeviceRgb(MAC, "FF8000"); // picked on the light tab
        AppHost.tab(home, R.id.main_bottombar_container, 1);
        AppHost.tab(home, R.id.main_bottombar_container, 0);
        play(0);
        assertEquals(100, levelFor(20));
        // The full frame is F3, the stored colour's bytes FF 80 00, then the level.
        assertArrayEquals(new byte[]{(byte) 0xF3, (byte) 0xFF, (byte) 0x80, 0, 100}, shoe.getLatestWrittenBytes());

        tap(R.id.img_play);
        // After pausing, a silent capture leaves the last frame, with level 100, as the latest
        // written.
        assertEquals(100, levelFor(0));
    }

    /**
     * Starting a recording pauses the music, and ending the recording screen resumes it. A ringing
     * call and an off-hook call each pause it, and the return to idle resumes it.
     */
    @Test
    public void recordingAndCallsPauseTheMusicAndTheirEndResumesIt() {
        play(0);
        AppHost.click(AppHost.action(home.getTitleBar()));
        // The title-bar action started the recording screen; that intent is used to build the
        // activity.
        Intent rhythm = shadowOf(AppHost.app()).getNextStartedActivity();
        ActivityController<? extends Activity> recording = Robolectric.buildActivity(AudioRecordActivity.class, rhythm).setup();
        // Without the microphone the screen asks for it and starts no recording thread.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.click(recording.get().findViewById(R.id.img_star_record));
        assertFalse(music().isPlaying());
        // Ending the recording screen resumes the music once the main looper has run.
        recording.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(music().isPlaying());

        for (int call : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            AppHost.phone(call);
            assertFalse("call state " + call, music().isPlaying());
            AppHost.phone(TelephonyManager.CALL_STATE_IDLE);
            assertTrue("call state " + call, music().isPlaying());
        }
    }

    /**
     * In the starting mode, next from the last song wraps to the first, and a song's end moves on.
     * With playMode 2, the song that ends starts again. With playMode 1, next lands on any of the
     * three songs.
     */
    @Test
    public void nextPreviousAndSongEndFollowThePlayMode() {
        play(2);
        tap(R.id.img_next);
        assertEquals("Alpha\nAnn", title());
        // 180 s is the first song's length, so the looper reaches its end and the second song
        // starts.
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertEquals("Beta\nBob", title());

        PlayService service = service();
        service.playMode = 2;
        tap(R.id.img_next);
        tap(R.id.img_pre);
        // 200 s is the second song's length; afterwards the same song is showing and still
        // playing.
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        assertEquals("Beta\nBob", title());
        assertTrue(music().isPlaying());

        service.playMode = 1;
        for (int i = 0; i < 5; i++) {
            tap(R.id.img_next);
            // Only membership is checked because the pick varies.
            assertTrue(title(), title().matches("Alpha\nAnn|Beta\nBob|Gamma\nCat"));
        }
    }

    /**
     * Levels 5, 35, 70, 80 and 100 are what values 0, 5, 10, 15 and 20 give when each capture is
     * louder than the last.
     */
    @Test
    public void fftLevelFollowsTheLoudnessBandAndFallsOneStepPerCapture() {
        play(0);
        int[] rising = {levelFor(0), levelFor(5), levelFor(10), levelFor(15), levelFor(20)};
        assertArrayEquals(new int[]{5, 35, 70, 80, 100}, rising);
        // A held level steps down even when the sound stays, so steady sound alternates.
        int[] steadyThenSilent = {levelFor(20), levelFor(20), levelFor(0), levelFor(0), levelFor(0), levelFor(0)};
        assertArrayEquals(new int[]{15, 100, 15, 15, 15, 5}, steadyThenSilent);
        // A loud bin (magnitude 141) lights its LEDs at 141 / 7 = 20: 19 quiet captures keep them lit, the 20th puts them out.
        levelFor(100);
        int quiet = 0;
        // Counts silent captures until the level is back to 5, capped at 30 so that a level that
        // never falls still ends the loop.
        while (quiet < 30 && levelFor(0) != 5) {
            quiet++;
        }
        assertEquals(19, quiet);
    }

    private PlayService service() {
        // playService holds an object of a PlayService inner class; this$0 is Java's reference to
        // its enclosing PlayService, whose playMode tests set directly.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(music(), "playService"), "this$0");
    }

    /**
     * In random mode with no song played, next and previous only show the no-music toast.
     */
    @Test
    public void skippingInRandomModeWithNothingToPlayOnlySaysSo() {
        service().playMode = 1;
        tap(R.id.img_next);
        tap(R.id.img_pre);
        assertEquals("No music found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A second main screen is built and destroyed while a song plays. The first screen's player
     * must keep working: next, playing from the list, and moving on when a song ends.
     */
    @Test
    public void afterASecondMainScreenClosesSongsStillPlayAndAdvance() {
        play(0);
        // A second main screen, opened as the splash opens it, closes and lets the player go.
        Robolectric.buildActivity(MainHomeActivity.class, home.getIntent()).setup().pause().stop().destroy();
        tap(R.id.img_next);
        play(1);
        assertEquals("Beta\nBob", title());
        // 200 s is the second song's length, after which the third is playing.
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        assertEquals("Gamma\nCat", title());
    }
}
