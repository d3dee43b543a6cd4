package com.quavidex.btsmart.ledshoes.utils.recording;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quavidex.btsmart.ledshoes.R;

/**
 * Draws the latest buffer of 16-bit mono PCM samples as a waveform: one vertical line per pixel
 * column, from that column's peak to its trough, with the buffer's length in the corner.
 * setSamples may be called from the recording thread.
 */
public class WaveformView extends View {
	/** AudioRecorder records mono 16-bit PCM at 44100 Hz. */
	private static final int SAMPLE_RATE = 44100;
	private static final int BYTES_PER_FRAME = 2;

	private short[] samples;
	private Paint wavePaint;
	private Paint textPaint;

	public WaveformView(Context context) {
		this(context, null);
	}

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wavePaint.setColor(ContextCompat.getColor(context, R.color.btn_orange));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(ContextCompat.getColor(context, R.color.white));
		textPaint.setTextSize(ThemeUtil.getThemeTextSize(context, android.R.attr.textAppearanceSmall));
	}

	public void setSamples(short[] samples) {
		this.samples = samples;
		postInvalidate();
	}

	public int getSampleRate() {
		return SAMPLE_RATE;
	}

	/**
	 * Length of the shown buffer in milliseconds, 0 before any buffer arrives.
	 */
	public int getAudioLength() {
		short[] data = samples;
		return data == null ? 0 : AudioTimeUtil.bytesToMillis(data.length * BYTES_PER_FRAME, SAMPLE_RATE, BYTES_PER_FRAME);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		short[] data = samples;
		int width = getWidth();
		if (data == null || data.length == 0 || width == 0) {
			return;
		}
		float centre = getHeight() / 2f;
		float scale = centre / Short.MAX_VALUE;
		short[][] peaks = PeakUtil.splitPeaks(data, Math.min(width, data.length));
		float step = (float) width / peaks.length;
		for (int i = 0; i < peaks.length; i++) {
			float x = i * step;
			canvas.drawLine(x, centre - peaks[i][0] * scale, x, centre - peaks[i][1] * scale, wavePaint);
		}
		canvas.drawText(getAudioLength() + " ms", 0, -textPaint.ascent(), textPaint);
	}
}
