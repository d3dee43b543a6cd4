package com.quavidex.btsmart.ledshoes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.utils.recording.WaveformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.util.ActionNames;
import app.util.LocalDataStore;

/** The rhythm screen: the microphone, played here, drives the shoe's lights. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    private static final String MAC = "11:22:33:44:55:66";

    /** Every frame the shoe received, as hex. */
    private List<String> frames;
    /** Loudness of each buffer the microphone hands over, in the screen's dB (first 1080 samples). */
    private final LinkedBlockingQueue<Integer> mic = new LinkedBlockingQueue<>();
    /** Released each time the recording thread asks for a buffer, i.e. has handled the one before. */
    private final Semaphore asked = new Semaphore(0);
    private int bufferLength;
    private ActivityController<AudioRecordActivity> screen;

    /** Leaves the screen, which stops the recorder, and hands its thread one quiet buffer to end on. */
    @After
    public void releaseMicrophone() {
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        mic.offer(0);
    }

    @Test
    public void recordAsksForTheMicrophoneAndStartsWhenGranted() throws Exception {
        AudioRecordActivity activity = open();
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.click(activity.findViewById(R.id.img_star_record));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        assertFalse(asked.tryAcquire(200, TimeUnit.MILLISECONDS));

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[1]);
        assertTrue(asked.tryAcquire(5, TimeUnit.SECONDS));
        assertEquals(activity.getString(R.string.stop_record), ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());
        assertEquals(R.drawable.ic_record_stop, shadowOf(((ImageView) activity.findViewById(R.id.img_star_record)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_wv_waveform).getVisibility());
        assertTrue(sent(ActionNames.START_RECORD));
    }

    @Test
    public void everyThirdLoudBufferSendsALevelAndTheWaveformShowsTheSamples() throws Exception {
        AudioRecordActivity activity = startRecording();
        feed(60);
        feed(60);
        assertEquals(0, frames.size());
        feed(60);
        // CorApp stored the shoe on connect, so the default code goes out as a colour at |60 - 50| * 2 percent.
        assertEquals(Arrays.asList("F3FE010014"), frames);
        WaveformView waveform = (WaveformView) activity.findViewById(R.id.main_wv_waveform);
        assertEquals(bufferLength * 1000 / 44100, waveform.getAudioLength());
    }

    @Test
    public void stopSendsFiveThenOneAndLeavingResetsTheShoe() throws Exception {
        AudioRecordActivity activity = startRecording();
        AppHost.click(activity.findViewById(R.id.img_star_record));
        assertEquals(Arrays.asList("FE010005"), frames);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("FE010005", "FE010001"), frames);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_wv_waveform).getVisibility());
        assertEquals(activity.getString(R.string.start_record), ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());

        AppHost.click(activity.findViewById(R.id.home));
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        assertEquals("000000", frames.get(frames.size() - 1));
        assertTrue(sent(ActionNames.STOP_RECORD));
    }

    @Test
    public void recordingAgainRightAfterStopEndsTheOldRecordingThread() throws Exception {
        AudioRecordActivity activity = startRecording();
        Thread old = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "recorder"), "recordThread");
        AppHost.click(activity.findViewById(R.id.img_star_record));
        AppHost.click(activity.findViewById(R.id.img_star_record));
        assertTrue(asked.tryAcquire(5, TimeUnit.SECONDS));
        // Quiet buffers until the old thread has had one to end on.
        for (int i = 0; i < 20 && old.isAlive(); i++) {
            mic.put(0);
            old.join(250);
        }
        assertFalse(old.isAlive());
    }

    @Test
    public void loudnessMapsToLevelsInNormalAndPeakBandsAndRepeatsAreSwapped() throws Exception {
        startRecording();
        // Without a stored record the level itself goes out under the default code.
        LocalDataStore.deleteDevice(MAC);
        // Normal bands; below 40 keeps the last level.
        int[][] cases = {{45, 1}, {52, 23}, {60, 1}, {72, 2}, {77, 5}, {80, 23}, {30, 23},
                // a jump of 30 enters the peak table, below 40 leaves it
                {60, 10}, {52, 15}, {35, 1}, {52, 23},
                // the fourth 100 in a row becomes 5, the second repeated 5 becomes 15
                {90, 100}, {89, 100}, {88, 100}, {87, 5}, {85, 5}, {85, 15}};
        for (int[] c : cases) {
            feed(c[0]);
            feed(c[0]);
            feed(c[0]);
            assertEquals("db " + c[0], String.format("FE0100%02X", c[1]), frames.get(frames.size() - 1));
        }
        assertEquals(cases.length, frames.size());
    }

    /** A connected shoe at the main screen, then its microphone action; returns the rhythm screen. */
    private AudioRecordActivity open() {
        MainHomeActivity main = (MainHomeActivity) AppHost.launchWith(MAC);
        frames = AppHost.frames(MAC);
        AppHost.answer(MAC);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                asked.release();
                int amplitude;
                try {
                    amplitude = mic.take();
                } catch (InterruptedException e) {
                    return 0;
                }
                bufferLength = size;
                Arrays.fill(audioData, offset, offset + size, (short) 0);
                Arrays.fill(audioData, offset, offset + Math.min(1080, size), (short) amplitude);
                return size;
            }
        });
        AppHost.click(AppHost.action(main.getTitleBar()));
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup();
        frames.clear();
        return screen.get();
    }

    private AudioRecordActivity startRecording() throws Exception {
        AudioRecordActivity activity = open();
        AppHost.click(activity.findViewById(R.id.img_star_record));
        assertTrue(asked.tryAcquire(5, TimeUnit.SECONDS));
        return activity;
    }

    /** One buffer whose first 1080 samples give the screen's loudness db; returns once it is handled. */
    private void feed(int db) throws Exception {
        mic.put((int) Math.ceil(Math.pow(10, db / 20.0) + 0.01));
        assertTrue(asked.tryAcquire(5, TimeUnit.SECONDS));
    }

    private static boolean sent(String action) {
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
