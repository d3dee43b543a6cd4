/*
 * Supplies MaskedImage with a mask bitmap holding a filled oval the size of the view.
 */
package com.quavidex.btsmart.ledshoes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quavidex.btsmart.ledshoes.R;

public class CircularImage extends MaskedImage {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        // The size is read when the method is called, so layout must have run first; a zero width
        // or height makes Bitmap.createBitmap throw.
        int w = getWidth(), h = getHeight();
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        Bitmap bmp = Bitmap.createBitmap(w, h, conf);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.red));
        float realWidth = w;
        float realHeight = h;

        // The oval fills the whole bitmap, so it is a circle only when width equals height, and
        // pixels outside it stay transparent.
        RectF oval = new RectF(0, 0, realWidth, realHeight);
        canvas.drawOval(oval, paint);

        return bmp;
    }
}
