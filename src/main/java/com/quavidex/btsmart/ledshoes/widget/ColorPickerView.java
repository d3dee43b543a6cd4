/*
 * A color picker view: a color-wheel image is scaled into a cached bitmap the size of the view,
 * and touches pick the pixel color under the finger. onMeasure sets the drawn size and the center.
 * onDraw then paints the cached bitmap and a marker image at selectionPoint. Touch events pull
 * points outside an inner circle back onto its edge, sample the color there, store it in the
 * static selectedColor and hexColor, and report it to the listener. setPoint and setPoints only
 * move the marker, from saved coordinates or from a hex color, and report nothing.
 */
package com.quavidex.btsmart.ledshoes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.util.ConvertUtils;

import com.quavidex.btsmart.ledshoes.R;

public class ColorPickerView extends View {
	private String		tag					= "colorPicker";
	private Bitmap		gradualBitmap;

	private Paint		fillPaint;
	private Bitmap		pickerBitmap;
	private int[]		gradientColors;
	private int			measuredWidth;

	/** 渐变图的实际尺寸，具体参照drawable下的pic的宽度 **/
	private int			sourceWidth;
	/**
	 * Both start as the image's pixel size from init. onMeasure then overwrites pickerHeight with
	 * the measured height, so later code treats it as the view height.
	 */
	int					pickerWidth	;
	int					pickerHeight;

	private Bitmap		buttonBitmap;
	private Bitmap		buttonPressBitmap;
	/**
	 * Half the marker image width. The marker is drawn offset by it so its center sits on
	 * selectionPoint, and the touch circle is shrunk by it so the marker stays inside the wheel.
	 */
	private float		buttonRadius;
	private Paint		bitmapPaint;
	private int			drawWidth;
	private int			drawHeight;
	/**
	 * Marker center in view pixels.
	 */
	private PointF		selectionPoint;
	private Context		context;
	/**
	 * These are static, so every instance shares the last picked color. The touch handler writes
	 * hexColor as lowercase rrggbb.
	 */
	public static String	hexColor			= "FFFFFF";
	public static int		selectedColor		= 0;
	private boolean		pressed				= false;
	/**
	 * These are replaced in the constructor by 103 dp in pixels (309 at density 3), and again in
	 * onMeasure by half the measured size.
	 */
	private float		defaultX			= 206.0F;
	private float		defaultY			= 206.0F;

	/** 默认X轴中心点 */
	private float		centerCoord			= 206.0F;
	/**
	 * False during down and move, true on up. It is passed to the listener so it can tell a final
	 * pick from drag updates.
	 */
	private boolean		touchUp				= false;

	/**
	 * @wiki-zh 提供调色盘的渲染指示
	 */
	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		defaultX = getResources().getDisplayMetrics().density * 103.0F;
		defaultY = getResources().getDisplayMetrics().density * 103.0F;
		centerCoord = getResources().getDisplayMetrics().density * 103.0F;
		init();
	}

	public ColorPickerView(Context context) {
		this(context, null);
	}

	/**
	 * xy is "x,y" in pixels. An empty xy recenters the marker. A pair exactly equal to one of
	 * the preset dp positions maps to a fixed spot around the center. Any other pair is scaled
	 * from image size to view size. With fewer than two parts, or non-numeric text, this throws.
	 */
	public void setPoint(String xy) {
		if (TextUtils.isEmpty(xy)) {
			defaultX = centerCoord;
			// Integer division: a height of 601 gives 300.
			defaultY = pickerHeight / 2;
			selectionPoint = new PointF(defaultX, defaultY);
		} else {
			String[] pointCoords = xy.split(",");
			float lastX = Float.parseFloat(pointCoords[0]);
			float lastY = Float.parseFloat(pointCoords[1]);

			float proX, proY;

			// Each preset compares both coordinates with exact float equality to a dp value
			// converted to pixels, so a saved pair only matches where the conversion gives the
			// same floats.
			if (lastX == ConvertUtils.dpToPx(103.0F) && lastY == ConvertUtils.dpToPx(103.0F)) { // 中

				proX = centerCoord;
				proY = pickerHeight / 2;

			} else if (lastX == ConvertUtils.dpToPx(33.0F) && lastY == ConvertUtils.dpToPx(57.0F)) { // 左上

				proX = centerCoord / 2;
				proY = pickerHeight / 2 - centerCoord / 2;

			} else if (lastX == ConvertUtils.dpToPx(100.0F) && lastY == ConvertUtils.dpToPx(23.0F)) {// 上

				proX = centerCoord;
				proY = pickerHeight / 2 - (centerCoord * 2) / 3;

			} else if (lastX == ConvertUtils.dpToPx(200.0F) && lastY == ConvertUtils.dpToPx(160.0F)) {// 右下

				proX = centerCoord + (centerCoord * 2) / 3;
				proY = pickerHeight / 2 + centerCoord / 3;

			} else if (lastX == ConvertUtils.dpToPx(27.0F) && lastY == ConvertUtils.dpToPx(143.0F)) {// 左下

				proX = centerCoord - (centerCoord * 2) / 3;
				proY = pickerHeight / 2 + centerCoord / 3;

			} else if (lastX == ConvertUtils.dpToPx(113.0F) && lastY == ConvertUtils.dpToPx(180.0F)) {// 下

				proX = centerCoord;
				proY = pickerHeight / 2 + (centerCoord * 2) / 3;

			} else if (lastX == ConvertUtils.dpToPx(160.0F) && lastY == ConvertUtils.dpToPx(52.0F)) {// 右上

				proX = centerCoord + centerCoord / 2;
				proY = pickerHeight / 2 - centerCoord / 2;

			} else if (lastX == ConvertUtils.dpToPx(77.0F) && lastY == ConvertUtils.dpToPx(27.0F)) {// 上偏左

				proX = centerCoord - centerCoord / 3;
				proY = pickerHeight / 2 - (centerCoord * 2) / 3;

			} else {
				// Scales image pixels to view pixels. Both axes divide by sourceWidth, the image
				// width. For example, x 200 in a 412-wide image on a 618-wide view gives 300.
				proX = lastX * ((float) drawWidth / sourceWidth);
				proY = lastY * ((float) pickerHeight / sourceWidth);
			}
			/** 光珠移动 */

			selectionPoint = new PointF(proX, proY);
		}
	}

	/** 实现监听器,改变颜色 */
	private OnColorChangedListener	listener;

	/**
	 * x and y are the point after it is pulled back onto the circle, not the raw touch position.
	 */
	public static interface OnColorChangedListener {
		/**
		 * @wiki-zh 颜色变化通知,切换颜色
		 */
		public void onColorChanged(int color, String colorString, float x, float y, boolean touchUp);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * @wiki-zh 控件初始化,渲染调色盘
	 */
	public void init() {
		/** Picture */
		pickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.piccolor);
		/** fillPaint config part */
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(1);
		gradientColors = new int[3];/** data define, gradient color set */
		gradientColors[0] = Color.WHITE;
		gradientColors[2] = Color.BLACK;
		/** Paint, bitmap draw part*/
		bitmapPaint = new Paint();
		buttonBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reading_color_view_button);
		buttonPressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reading_color_view_button_press);
		// The width is divided as an integer before widening, so a 45-pixel image gives 22.
		buttonRadius = buttonBitmap.getWidth() / 2;
		selectionPoint = new PointF(defaultX, defaultY);// 初始化点
		// pickerWidth and sourceWidth get the same image width. pickerHeight holds the image
		// height only until onMeasure replaces it.
		pickerWidth = BitmapFactory.decodeResource(getResources(), R.drawable.piccolor).getWidth();
		pickerHeight = BitmapFactory.decodeResource(getResources(), R.drawable.piccolor).getHeight();
		sourceWidth = BitmapFactory.decodeResource(getResources(), R.drawable.piccolor).getWidth();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// getGradual builds the scaled wheel on the first draw. It needs nonzero drawWidth and
		// drawHeight from onMeasure, because Bitmap.createBitmap throws on a zero size.
		canvas.drawBitmap(getGradual(), null, new Rect(0, 0, drawWidth, drawHeight), bitmapPaint);
		// The marker is skipped only for the exact lowercase string ffffff, which is what the
		// touch handler writes after picking pure white.
		if (!hexColor.equals("ffffff")) {
			System.out.println(tag + "draw2");
			if (pressed) {
				canvas.drawBitmap(buttonBitmap, selectionPoint.x - buttonRadius, selectionPoint.y - buttonRadius, bitmapPaint);

			} else {
				try {
					canvas.drawBitmap(buttonPressBitmap, selectionPoint.x - buttonRadius, selectionPoint.y - buttonRadius, bitmapPaint);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * rgb is six hex digits RRGGBB; alpha is forced to ff. Invalid text makes Color.parseColor
	 * throw.
	 */
	public void setPoints(String rgb) {
		int color = Color.parseColor("#ff" + rgb);
		// Only the hue places the point on the rim; saturation and value are ignored. FF0000 has
		// hue 0 and lands at about (drawWidth, drawHeight/2), and any gray also gets hue 0.
		float angle = hueToAngle(color);
		float[] location = angleToPoint(angle);
		float x = location[0];
		float y = location[1];
		selectionPoint = new PointF(x, y);
	}

	private float hueToAngle(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// The hue is negated so it grows counterclockwise on screen, where y points down. Hue 90
		// lands r above the center.
		return (float) Math.toRadians(-hsv[0]);
	}

	private float[] angleToPoint(float angle) {
		// Integer halving: 601 gives 300. The point returned is on the rim around the view center.
		float r = drawWidth / 2 * 1f;

		return new float[] { (float) (drawWidth / 2 + r * (Math.cos(angle))), (float) (drawHeight / 2 + r * (Math.sin(angle))) };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Without an exact size, the current pickerHeight is used for both width and height.
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			measuredWidth = widthSize;
		} else {
			measuredWidth = pickerHeight;
		}
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			drawHeight = heightSize;
		} else {
			drawHeight = pickerHeight;
		}
		drawWidth = measuredWidth;


		defaultX = measuredWidth / 2;
		defaultY = drawHeight / 2;
		centerCoord = measuredWidth / 2;
		// From here on, pickerHeight is the view height, so a later measure pass without an exact
		// size falls back to this value.
		pickerHeight = drawHeight;

		// Each measure pass recenters the marker, which drops any position set earlier by setPoint
		// or setPoints.
		selectionPoint = new PointF(measuredWidth / 2, drawHeight / 2);
		setMeasuredDimension(measuredWidth, drawHeight);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// ACTION_DOWN has no break. It falls through into the ACTION_MOVE handling, so a tap
		// reports a color at once.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps parent views from taking over the gesture while dragging. ACTION_UP releases
			// this.
			getParent().requestDisallowInterceptTouchEvent(true);
			selectedColor =  colorAt(x, y);
			// Inside test: the squared distance from (centerCoord, centerCoord) is compared with
			// r*(r+1), where r = pickerHeight/2 - buttonRadius. That is slightly more than r
			// squared.
			if ((x - centerCoord) * (x - centerCoord) + (y - centerCoord) * (y - centerCoord) <= (pickerHeight / 2 - buttonRadius) * (pickerHeight / 2 - buttonRadius + 1)) {
				invalidate();
			}
			touchUp = false;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			try {
			 
				if ((x - centerCoord) * (x - centerCoord) + (y - centerCoord) * (y - centerCoord) <= (pickerHeight / 2 - buttonRadius) * (pickerHeight / 2 - buttonRadius + 1)) {

				} else {
					// ratio is distance over r, so dividing the offset by it puts the point on the
					// circle. With center 300, r 278 and a touch at (600, 300), ratio is about
					// 1.08 and x becomes 578.
					double ratio = Math.sqrt((((x - centerCoord) * (x - centerCoord) + (y - centerCoord) * (y - centerCoord)) / (pickerHeight / 2 - buttonRadius)) / (pickerHeight / 2 - buttonRadius));

					x = (float) ((x - centerCoord) / ratio) + centerCoord;
					y = (float) ((y - centerCoord) / ratio) + centerCoord;
				}
				
				Log.e(tag, "onTouchEvent: x=" + x + "y=" + y);
				// The color is sampled after the pull-back, so a drag past the edge keeps the rim
				// color.
				selectedColor =  colorAt(x, y);
				// clampPoint moves the marker, and colorAt clamps its own sampling separately.
				clampPoint(x, y);
				int red = Color.red(selectedColor);
				int green = Color.green(selectedColor);
				int blue = Color.blue(selectedColor);
				// Two lowercase hex digits per channel: red 255, green 8 and blue 0 give ff0800.
				hexColor = String.format("%02x", red) + String.format("%02x", green) + String.format("%02x", blue);
				touchUp = false;
				listener.onColorChanged( selectedColor, hexColor, x, y, touchUp);
				invalidate();
			} catch (Exception e) {
				// Any exception here skips the rest of the update, including the listener call and
				// invalidate.
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lets parent views intercept touches again.
			getParent().requestDisallowInterceptTouchEvent(false);
			try {
				if ((x - centerCoord) * (x - centerCoord) + (y - centerCoord) * (y - centerCoord) <= (pickerHeight / 2 - buttonRadius) * (pickerHeight / 2 - buttonRadius + 1)) {

				} else {
					double ratio = Math.sqrt((((x - centerCoord) * (x - centerCoord) + (y - centerCoord) * (y - centerCoord)) / (pickerHeight / 2 - buttonRadius)) / (pickerHeight / 2 - buttonRadius));

					x = (float) ((x - centerCoord) / ratio) + centerCoord;
					y = (float) ((y - centerCoord) / ratio) + centerCoord;
				}
				// On up, clampPoint is not called. Only the color and the listener use the
				// pulled-back point.
				selectedColor =  colorAt(x, y);
				pressed = false;

				int red = Color.red(selectedColor);
				int green = Color.green(selectedColor);
				int blue = Color.blue(selectedColor);
				String color = String.format("%02x", red) + String.format("%02x", green) + String.format("%02x", blue);

				System.out.println("color=" + color);
				hexColor = color;
				touchUp = true;
				listener.onColorChanged( selectedColor, hexColor, x, y, touchUp);
				invalidate();
			} catch (Exception e) {
				break;
			}
			break;
		default:
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again after a detach decodes the marker images that the detach recycled.
		if (buttonBitmap.isRecycled()) {
			buttonBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reading_color_view_button);
			buttonPressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reading_color_view_button_press);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (gradualBitmap != null && !gradualBitmap.isRecycled()) {
			gradualBitmap.recycle();
		}
		// getGradual builds it again if the view is attached and drawn again.
		gradualBitmap = null;
		if (buttonBitmap != null && !buttonBitmap.isRecycled()) {
			buttonBitmap.recycle();
		}
		if (buttonPressBitmap != null && !buttonPressBitmap.isRecycled()) {
			buttonPressBitmap.recycle();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * @wiki-zh 把BitMap缩放到 View Object
	 */
	private Bitmap getGradual() {
		if (gradualBitmap == null) {
			new Paint().setStrokeWidth(1);
			// RGB_565 has no alpha. Erasing to white first means transparent areas of the image
			// stay white, and colorAt reads white there.
			gradualBitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.RGB_565);
			gradualBitmap.eraseColor(Color.WHITE);
			Canvas canvas = new Canvas(gradualBitmap);
			// Scales the whole image to the view size, so colorAt can read view coordinates
			// directly.
			canvas.drawBitmap(pickerBitmap, null, new Rect(0, 0, drawWidth, drawHeight), bitmapPaint);
		}
		return gradualBitmap;
	}

	/** Keeps the selection point inside the view bounds. */
	private void clampPoint(float proposedX, float proposedY) {
		if (proposedX < 0) {
			selectionPoint.x = 0;
		} else if (proposedX > drawWidth) {
			selectionPoint.x = drawWidth;
		} else {
			selectionPoint.x = proposedX;
		}

		if (proposedY < 0) {
			selectionPoint.y = 0;
		} else if (proposedY > drawHeight - 0 + 0) {
			selectionPoint.y = drawHeight - 0 + 0;
		} else {
			selectionPoint.y = proposedY;
		}
	}

	/**
	 * @wiki-zh 获取颜色数值
	 */
	private int colorAt(float x, float y) {
		Bitmap bmp = getGradual();

		// Casting truncates, and the result is clamped to the last pixel. On a 618-wide bitmap, x
		// 618.0 reads column 617, so getPixel always gets a valid index.
		int ix = (int) x;
		int iy = (int) y;

		if (ix < 0) {
			ix = 0;
		}
		if (iy < 0) {
			iy = 0;
		}
		if (ix >= bmp.getWidth()) {
			ix = bmp.getWidth() - 1;
		}
		if (iy >= bmp.getHeight()) {
			iy = bmp.getHeight() - 1;
		}

		return bmp.getPixel(ix, iy);
	}
}
