package com.quavidex.btsmart.ledshoes.utils.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

/**
 * Microphone recorder for some external usage. Returns 16-bit PCM samples
 * through callback.
 */
public class AudioRecorder {
	private static final String TAG = AudioRecorder.class.getSimpleName();
	
	private static final int SAMPLE_RATE = 44100;
	
	private AudioDataListener sampleListener;
	private LevelListener levelListener;
	private volatile Thread recordThread;
	
	/**
	 * Loop condition for the record thread. stop() clears it, and the loop ends after its current
	 * read returns. Volatile, as stop() runs on another thread.
	 */
	private volatile boolean recording;
	
	public AudioRecorder(AudioDataListener sampleListener) {
		this.sampleListener = sampleListener;
	}
	
	public void setLevelListener(LevelListener listener) {
		this.levelListener = listener;
	}
	
	/**
	 * This turns false as soon as stop() is called, even while the loop is still on its last read.
	 */
	public boolean isRunning() {
		return recordThread != null;
	}
	
	/**
	 * Starts recording if not started yet.
	 */
	public void start() {
		if (recordThread == null) {
			recording = true;
			recordThread = new Thread(new Runnable() {				
				@Override
				public void run() {
					recordLoop();
				}
			});
			recordThread.start();
		}
	}
	
	/**
	 * Stops recording, if it started.
	 */
	public void stop() {
		if (recordThread != null) {
			recording = false;
		    // Dropping the reference lets start() spawn a new thread at once, while the old one
		    // may still be stopping its recorder; it loops only while recordThread names it.
		    recordThread = null;
		}
	}
	
	private void recordLoop() {
		Log.v(TAG, "Start");
		long total = 0;
		
		// Audio priority helps the reads keep pace with the device's capture rate.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The fallback is one second of mono 16-bit audio: 44100 * 2 = 88200 bytes.
		if (minBuffer == AudioRecord.ERROR || minBuffer == AudioRecord.ERROR_BAD_VALUE) minBuffer = SAMPLE_RATE * 2;
		
		// minBuffer is in bytes, and each 16-bit sample takes two, so the short buffer holds half
		// as many entries.
		short[] audioBuffer = new short[minBuffer/2];
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, 
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 
                minBuffer);
		
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "Audio Record can't initialize!");
			record.release();
			return;
		}
		try {
			record.startRecording();
		} catch (IllegalStateException e) {
            e.printStackTrace();
        }
		Log.v(TAG, "Start recording");
		while (recording && recordThread == Thread.currentThread()) {
			int read = record.read(audioBuffer, 0, audioBuffer.length);
			// An error code or a short read must not hand on stale samples.
			if (read <= 0) continue;
			total += read;

			sampleListener.onSamples(read < audioBuffer.length ? Arrays.copyOf(audioBuffer, read) : audioBuffer);
		}
		try {
			record.stop();
			record.release();
		} catch (IllegalStateException e) {
            e.printStackTrace();
        }		
		Log.v(TAG, String.format("Recording stopped. Samples read: %d", total));
	}
}
