/*
 * An abstract ImageView that shows its drawable only through a mask bitmap supplied by the
 * subclass. onDraw draws the drawable into an offscreen layer, draws the mask over it with DST_IN,
 * and then restores the layer onto the view's canvas.
 */
package com.quavidex.btsmart.ledshoes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public abstract class MaskedImage extends ImageView
{
	/**
	 * DST_IN keeps the already drawn drawable pixels, scaled by the mask's alpha, and throws away
	 * the mask's own colors.
	 */
	private static final Xfermode   maskXfermode		= new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	private Bitmap				  maskBitmap;
	private Paint				   maskPaint;


	public MaskedImage(Context context)
	{
		super(context);

	}

	public MaskedImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable drawable = getDrawable();
		if (null != drawable) {
			try {
				if (null == maskPaint) {
					maskPaint = new Paint();
					// The mask is drawn at its own size with no scaling, so filtering is turned
					// off.
					maskPaint.setFilterBitmap(false);
					maskPaint.setXfermode(maskXfermode);
				}
				// The separate layer makes DST_IN act only on this drawable, not on what was drawn
				// beneath the view.
				int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
						null, Canvas.ALL_SAVE_FLAG);
				// The drawable is stretched to the whole view, without using the ImageView scale
				// type.
				drawable.setBounds(0, 0, getWidth(), getHeight());
				drawable.draw(canvas);
				// The mask is created once and reused; it is rebuilt if it was recycled or the view
				// was resized, as it is drawn unscaled at 0,0 and must match the view size.
				if (null == maskBitmap || maskBitmap.isRecycled() || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
					maskBitmap = createMask();
				}
				canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

				canvas.restoreToCount(saveCount);
			} catch (Exception e) {
				// Any exception during drawing, such as one from a recycled bitmap, only prints
				// this message, and the rest of the frame is skipped.
				StringBuilder message = new StringBuilder()
						.append("Attempting to draw with recycled bitmap. View ID = ");
				System.out.println("localStringBuilder==" + message);
			}
		}
	}

	/**
	 * @wiki-zh 加载遮罩图
	 */
	public abstract Bitmap createMask();
}
