/*
 * Draws a checkbox as a sliding switch built from bitmaps: a mask shape, a background clipped to
 * it and a thumb on top. Dragging moves the thumb between two end positions. A short tap goes
 * through performClick, and any other release animates the thumb toward the nearer end. The
 * animation moves a fixed step per frame through FrameAnimationController until it reaches an end,
 * then commits that state with a delayed setChecked. The class keeps its own checked flag, which
 * isChecked and drawing read, alongside the state held by CheckBox.
 */
package com.quavidex.btsmart.ledshoes.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import animation.FrameAnimationController;

import com.quavidex.btsmart.ledshoes.R;

public class CheckBoxButton extends CheckBox {
    // ===========================================================
    // Constants
    // ===========================================================
    private final int MAX_ALPHA = 255;
    // ===========================================================
    // Fields
    // ===========================================================
    private int alpha = MAX_ALPHA;
    /**
     * setChecked changes this only when the value differs; performClick flips it directly.
     */
    private boolean checked = false;
    private Bitmap uncheckedBottom;
    private Bitmap checkedBottom;
    private Bitmap thumb;
    private Bitmap thumbPressed;
    private Bitmap thumbUnpressed;
    private Bitmap mask;
    private PorterDuffXfermode xfermode;
    private float maskWidth;
    private float maskHeight;
    private float thumbLeft;
    /**
     * Thumb centre x in pixels, from checkedPos (left end) to uncheckedPos (right end); thumbLeft
     * is the matching left edge used for drawing.
     */
    private float thumbPos;
    private float downX;
    private float downY;
    private float thumbWidth;
    private float checkedPos;
    private float uncheckedPos;
    /**
     * Thumb centre at ACTION_DOWN; the horizontal drag offset is added to it.
     */
    private float touchStartPos;
    private float verticalMargin;
    private int pressTimeout;
    private int touchSlop;
    private Paint paint;
    private RectF bounds;
    private ViewParent parentView;
    private Context context;
    private boolean animating;
    private static final float baseFlingDistance = 350; // dip/sec
    /**
     * Animation speed in pixels per second, baseFlingDistance scaled by display density.
     */
    private float flingDistance;
    /**
     * Signed speed: negative moves left toward checkedPos, positive moves right toward
     * uncheckedPos.
     */
    private float animStep;
    private float animPosition;
    private ClickRunner clickRunnable;
    /**
     * True while the dragged thumb is right of the track middle, nearer uncheckedPos; it picks the
     * end reached on release.
     */
    private boolean pastHalf;
    private static final float baseMargin = 10;

    // ===========================================================
    // Constructors
    // ===========================================================

    public CheckBoxButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public CheckBoxButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public CheckBoxButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    @Override
    public void setEnabled(final boolean enabled) {
        // Every call sets the layer alpha used in onDraw back to full, whether enabling or
        // disabling.
        this.alpha = MAX_ALPHA;
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Applies the value 20 ms later through the view's message queue, not at once.
     */
    private void setCheckedDelayed(final boolean value) {
        this.postDelayed(new Runnable() {
            public void run() {
                setChecked(value);
            }
        }, 20);
    }

    @Override
    public void setChecked(boolean value) {
        // The superclass state is always updated, but the thumb moves only when the own flag
        // differs. So a value that performClick already stored leaves the thumb where the
        // animation put it.
        super.setChecked(value);
        if (checked != value) {
            checked = value;
            thumbPos = checked ? checkedPos : uncheckedPos;
            thumbLeft = toLeft(thumbPos);
            invalidate();
        }
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final float currX = event.getX();
        final float currY = event.getY();
        final float xDiff = Math.abs(currX - downX);
        final float yDiff = Math.abs(currY - downY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled()) {
                    disallowParentIntercept();
                    downX = currX;
                    downY = currY;
                    thumb = thumbPressed;
                    // The drag starts from the committed end, not from a position partway through
                    // an animation.
                    touchStartPos = checked ? checkedPos : uncheckedPos;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped to the track: with a 40 px thumb on a 100 px mask, positions run from 20
                // (checked) to 80 (unchecked).
                thumbPos = touchStartPos + event.getX() - downX;
                if (thumbPos >= uncheckedPos)
                    thumbPos = uncheckedPos;
                if (thumbPos <= checkedPos)
                    thumbPos = checkedPos;
                // The midpoint is 50 in that example, so a release at 51 or more animates toward
                // unchecked.
                pastHalf = thumbPos > uncheckedPos + (checkedPos - uncheckedPos) / 2;
                thumbLeft = toLeft(thumbPos);
                break;
            case MotionEvent.ACTION_UP:
                thumb = thumbUnpressed;
                final float duration = event.getEventTime() - event.getDownTime();
                // A tap moves less than touchSlop on both axes and lasts less than the
                // pressed-state duration plus the tap timeout.
                if (yDiff < touchSlop && xDiff < touchSlop && duration < pressTimeout) {
                    if (clickRunnable == null) {
                        clickRunnable = new ClickRunner();
                    }
                    // post returns false when the message cannot be queued; the click then runs
                    // directly.
                    if (!post(clickRunnable)) {
                        performClick();
                    }
                } else {
                    startAnimation(!pastHalf);
                }
                break;
        }

        if (isEnabled()) {
            invalidate();
        }

        // Returning false while disabled leaves the gesture unconsumed.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // The flag flips at once, so onDraw shows the new background while the thumb is still
        // sliding. The end of the animation then passes the same value to setChecked.
        this.checked = !this.checked;
        startAnimation(checked);
        return true;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.common_checkbox_attrs);
        checked = a.getBoolean(R.styleable.common_checkbox_attrs_checked, false);
        a.recycle();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        final Resources res = context.getResources();
        pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        checkedBottom = BitmapFactory.decodeResource(res, R.drawable.checkswitch_bottom_checked);
        uncheckedBottom = BitmapFactory.decodeResource(res, R.drawable.checkswitch_bottom_unchecked);
        thumbPressed = BitmapFactory.decodeResource(res, R.drawable.checkswitch_btn_pressed);
        thumbUnpressed = BitmapFactory.decodeResource(res, R.drawable.checkswitch_btn_unpressed);
        mask = BitmapFactory.decodeResource(res, R.drawable.checkswitch_mask);
        thumb = thumbUnpressed;

        // Positions are thumb centres: checkedPos puts the thumb's left edge at 0, and
        // uncheckedPos puts its right edge on the mask's right edge.
        thumbWidth = thumbPressed.getWidth();
        maskWidth = mask.getWidth();
        maskHeight = mask.getHeight();
        checkedPos = thumbWidth / 2;
        uncheckedPos = maskWidth - thumbWidth / 2;

        thumbPos = checked ? checkedPos : uncheckedPos;
        thumbLeft = toLeft(thumbPos);
        // Dip to pixels with rounding: at density 1.5, 350 becomes 525 and baseMargin 10 becomes
        // 15.
        flingDistance = (int) (baseFlingDistance * (getResources().getDisplayMetrics().density) + 0.5f);
        verticalMargin = (int) (baseMargin * (getResources().getDisplayMetrics().density) + 0.5f);
        // The mask area shifted down by verticalMargin; it bounds the offscreen layer in onDraw.
        bounds = new RectF(0, verticalMargin, mask.getWidth(), mask.getHeight() + verticalMargin);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private final class ClickRunner implements Runnable {
        public void run() {
            CheckBoxButton.this.performClick();
        }
    }

    private void disallowParentIntercept() {
        parentView = getParent();
        if (parentView != null) {
            // Keeps a scrolling parent from taking over the gesture while the thumb is dragged.
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    private float toLeft(final float pos) {
        return pos - thumbWidth / 2;
    }

    // ===========================================================
    // Drawing
    // ===========================================================
    @Override
    protected void onDraw(final Canvas canvas) {
        // A separate layer keeps SRC_IN compositing to this switch's own pixels before the layer
        // is blended back with alpha.
        canvas.saveLayerAlpha(bounds, this.alpha, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The mask goes down first. With SRC_IN, the background drawn next keeps only the pixels
        // where the mask is opaque, and it slides with thumbLeft.
        canvas.drawBitmap(mask, 0, verticalMargin, paint);
        paint.setXfermode(xfermode);
        if (checked) {
            canvas.drawBitmap(checkedBottom, thumbLeft, verticalMargin, paint);
        } else {
            canvas.drawBitmap(uncheckedBottom, thumbLeft, verticalMargin, paint);
        }
        paint.setXfermode(null);
        // The thumb uses normal blending, so it sits unclipped on top.
        canvas.drawBitmap(thumb, thumbLeft, verticalMargin, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes from the mask bitmap alone, ignoring the measure specs, with verticalMargin
        // added above and below.
        setMeasuredDimension((int) maskWidth, (int) (maskHeight + 2 * verticalMargin));
    }

    // ===========================================================
    // Animation
    // ===========================================================
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Runs one step and asks for the next frame while animating is set; stopAnimation clears the
     * flag, so the next run ends the chain.
     */
    private final class AnimationTicker implements Runnable {
        public void run() {
            if (animating) {
                animationStep();
                FrameAnimationController.requestAnimationFrame(this);
            }
        }
    }

    private void startAnimation(boolean toChecked) {
        animating = true;
        animStep = toChecked ? -flingDistance : flingDistance;
        animPosition = thumbPos;
        // The first step runs synchronously on the caller's thread.
        new AnimationTicker().run();
    }

    private void stopAnimation() {
        animating = false;
    }

    private void animationStep() {
        // Assumes about 16 ms per frame: at 525 px/s each step moves 8.4 px.
        animPosition += (animStep * 16) / 1000;

        // Reaching an end stops the ticker, pins the thumb there and commits that state. The
        // checked end (checkedPos) is the left one, so it is the smaller position.
        if (animPosition <= checkedPos) {
            stopAnimation();
            animPosition = checkedPos;
            setCheckedDelayed(true);
        } else if (animPosition >= uncheckedPos) {
            stopAnimation();
            animPosition = uncheckedPos;
            setCheckedDelayed(false);
        }

        // This also runs on the final step, so the thumb lands exactly on the end.
        setThumbPosition(animPosition);
    }

    private void setThumbPosition(float position) {
        thumbPos = position;
        thumbLeft = toLeft(thumbPos);
        invalidate();
    }
}
