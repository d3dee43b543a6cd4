package com.quavidex.btsmart.ledshoes.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.btsmart.ledshoes.R;

/**
 * Title bar: a home (back) view on the left with id R.id.home, a centred title with a subtitle
 * line below it, actions on the right and a divider at the bottom. It sizes itself, so the layout
 * gives it wrap_content height.
 */
public class TitleBar extends LinearLayout {
    private static final int BAR_HEIGHT_DP = 48;

    private TextView homeView;
    private TextView titleView;
    private TextView subTitleView;
    private LinearLayout actionLayout;
    private View divider;
    private int actionTextColor = Color.BLACK;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        RelativeLayout bar = new RelativeLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(BAR_HEIGHT_DP)));

        // The activities' view binders find this view by id and bind their home click to it.
        homeView = new TextView(context);
        homeView.setId(R.id.home);
        homeView.setText("\u2190");
        homeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        homeView.setGravity(Gravity.CENTER);
        homeView.setPadding(dp(16), 0, dp(16), 0);
        homeView.setClickable(true);
        homeView.setVisibility(GONE);
        addToBar(bar, homeView, RelativeLayout.ALIGN_PARENT_LEFT);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Wraps its text, so a new title is measured anew; a "\n" in it starts a second line.
        titleView.setGravity(Gravity.CENTER);
        titleLayout.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleView.setVisibility(GONE);
        titleLayout.addView(subTitleView);
        addToBar(bar, titleLayout, RelativeLayout.CENTER_IN_PARENT);

        actionLayout = new LinearLayout(context);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        addToBar(bar, actionLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

        divider = new View(context);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        setLeftTextColor(Color.BLACK);
        setTitleColor(Color.BLACK);
        setSubTitleColor(Color.BLACK);
    }

    /**
     * When immersive, the content draws under the status bar, so the bar is padded down by the
     * status bar's height.
     */
    public void setImmersive(boolean immersive) {
        setPadding(0, immersive ? getStatusBarHeight() : 0, 0, 0);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDisplayShowHomeEnabled(boolean show) {
        homeView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLeftTextColor(int color) {
        homeView.setTextColor(color);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSubTitleColor(int color) {
        subTitleView.setTextColor(color);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setActionTextColor(int color) {
        actionTextColor = color;
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            ((TextView) actionLayout.getChildAt(i)).setTextColor(color);
        }
    }

    /**
     * Adds the action's icon at the right end; a tap on it calls the action's onClick.
     */
    public void addAction(final TitleBarAction action) {
        TextView view = new TextView(getContext());
        view.setCompoundDrawablesWithIntrinsicBounds(action.drawable, 0, 0, 0);
        view.setTextColor(actionTextColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setTag(action);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.onClick(v);
            }
        });
        actionLayout.addView(view, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void removeAction(TitleBarAction action) {
        actionLayout.removeView(actionLayout.findViewWithTag(action));
    }

    /** Adds view to the bar at its full height and its own width, placed by the RelativeLayout rule. */
    private static void addToBar(RelativeLayout bar, View view, int rule) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        bar.addView(view, params);
    }

    private int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * An icon in the title bar with its click.
     */
    public static abstract class TitleBarAction {
        private final int drawable;

        public TitleBarAction(int drawable) {
            this.drawable = drawable;
        }

        public abstract void onClick(View view);
    }
}
