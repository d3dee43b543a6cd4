/*
 * Shows gradient, strobe and cool LED scenes in three grids under a three-tab bar, plays a looping
 * preview of the scene that is tapped, and sends the matching mode to the shoes through
 * bleManager. setupViews first builds three lists of frame animations from numbered drawables and
 * then hands those same lists to the grid adapters, so starting or stopping an entry animates its
 * cell. The click listeners share the playing index of each tab, the highlighted cell and the
 * speed bytes read from the two seek bars. Gradient and strobe taps post a Runnable that resends
 * the mode every repeatDelay ms until another tap or until the fragment is hidden.
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Bind;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.adapter.ColorfulAdapter;
import com.quavidex.btsmart.ledshoes.adapter.HorseAdapter;
import com.quavidex.btsmart.ledshoes.adapter.StrobeAdapter;
import com.quavidex.btsmart.ledshoes.entity.ListItem;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ModeFragment extends BaseHomeFragment {

    public static final int DEFAULT_MODE = 1;
    @Bind(R.id.gridView)
    GridView mGridView;
    @Bind(R.id.gridView_strobe)
    GridView mGridViewStrobe;
    @Bind(R.id.gridView_cool)
    GridView mGridViewCool;
    @Bind(R.id.tab_mode)
    CommonTabLayout mTabMode;
    private StrobeAdapter strobeAdapter;
    @Bind(R.id.LinLayout_gridViewStrode)
    LinearLayout linearLayoutGridViewStrode;
    @Bind(R.id.LinLayout_gridView)
    LinearLayout linearLayoutGridView;
    @Bind(R.id.LinLayout_gridViewCool)
    LinearLayout linearLayoutGridViewCool;
    /**
     * Index of the last strobe scene played. It starts at 0 and is used to stop that scene when a
     * different grid is tapped.
     */
    private int flashPosition;
    private int coolPosition;
    private ImageView colorfulImage;
    /**
     * The open_line view of the last tapped cell, which carries the highlight background. It is
     * cleared before a new cell is marked.
     */
    private LinearLayout selectedLayout;
    private AnimationDrawable gradientDrawable;
    /**
     * Animation taken from a tapped cell's own img_colorful view. It is used when position 0 is
     * tapped and is kept here so later taps can stop it.
     */
    private AnimationDrawable colorfulDrawable;
    private AnimationDrawable flashDrawable;
    private AnimationDrawable coolDrawable;
    private ColorfulAdapter colorfulAdapter;
    private HorseAdapter coolAdapter;
    private ArrayList<CustomTabEntity> tabEntries = new ArrayList<>();
    private List<AnimationDrawable> gradientDrawables = new ArrayList<>();
    private List<AnimationDrawable> flashDrawables = new ArrayList<>();
    /**
     * Milliseconds between resends of the current gradient or strobe mode.
     */
    int repeatDelay = 10000;
    private List<AnimationDrawable> coolDrawables = new ArrayList<>();
    @Bind(R.id.seekBar_speed)
    SeekBar mSeekBarSpeed;
    @Bind(R.id.seekBar_flashspeed)
    SeekBar mSeekBarFlashSpeed;
    /**
     * Channel strings that are sent with sendRgb when the fragment is hidden.
     */
    private String redChannel = "FF";
    private String greenChannel = "FF";
    private String blueChannel = "FF";
    private String brightness = "255";
    /**
     * Speed byte sent with gradient modes. It is set by updateSelection and by the speed bar.
     */
    private byte speedValue = 5;

    /**
     * Each frame is shown for 200 ms, so a four-frame scene loops every 800 ms.
     */
    private final int frameDuration = 200;
    /**
     * Strobe grid position p is sent as mode p + 11. For example, position 0 becomes mode 11 and
     * position 7 becomes mode 18.
     */
    private final int strobeModeBase = 11;
    /**
     * Modes at or below 10 respond to the speed bar, and modes above 10 respond to the flash speed
     * bar.
     */
    private final int speedModeLimit = 10;
    private final int flashSceneCount = 8;
    private final int frameCount = 4;
    private int colorfulPosition;
    private byte flashSpeed = 5;

    @Bind(R.id.lin_speed)
    LinearLayout linSpeed;
    /**
     * A Handler created without a Looper posts to the thread that builds the fragment, so the
     * resend runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * At most one resend is pending at a time, because every tap and every hide removes the old
     * Runnable before posting a new one.
     */
    private Runnable repeatRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mode;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initGradientDrawables();
        initCoolDrawables();
        initFlashDrawables();
        initAdapters();
        initTabs();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        if (isVisible) {
            if (selectedLayout != null) {
                selectedLayout.setBackground(null);
            }
            if (colorfulDrawable != null) {
                colorfulDrawable.stop();
                colorfulDrawable.selectDrawable(0);
            }
            gradientDrawables.get(colorfulPosition).stop();
            gradientDrawables.get(colorfulPosition).selectDrawable(0);
            colorfulAdapter.setPlayPosition(-1);

            flashDrawables.get(flashPosition).stop();
            flashDrawables.get(flashPosition).selectDrawable(0);
            strobeAdapter.setSelectedPosition(-1);

            coolDrawables.get(coolPosition).stop();
            coolDrawables.get(coolPosition).selectDrawable(0);
            coolAdapter.setPlayPosition(-1);
        } else {
            bleManager.sendRgb(redChannel, greenChannel, blueChannel);
            if (repeatRunnable != null) {
                handler.removeCallbacks(repeatRunnable);
            }
        }
    }

    // Stops the other animations, starts the clicked one and marks its item as selected
    private int updateSelection(int otherIndex, List<AnimationDrawable> otherDrawables, int currentIndex, List<AnimationDrawable> clickedDrawables, int position, View view) {
        // otherDrawables is another tab's list, and otherIndex is its playing scene.
        // clickedDrawables is the list of the grid that was clicked.
        otherDrawables.get(otherIndex).stop();
        // Rewinding to frame 0 leaves the stopped cell on its first image instead of a frame
        // partway through.
        otherDrawables.get(otherIndex).selectDrawable(0);

        if (colorfulDrawable != null) {
            colorfulDrawable.stop();
            colorfulDrawable.selectDrawable(0);
        }

        clickedDrawables.get(currentIndex).stop();
        clickedDrawables.get(currentIndex).selectDrawable(0);

        // Position 0 is not started from the list. Instead, the tapped cell's own img_colorful
        // animation is started. Any other position, for example 3, starts clickedDrawables.get(3).
        if (position > 0) {
            clickedDrawables.get(position).start();
        } else {
            colorfulImage = (ImageView) view.findViewById(R.id.img_colorful);
            colorfulDrawable = (AnimationDrawable) colorfulImage.getDrawable();
            colorfulDrawable.start();
        }
        // Only one cell is highlighted at a time, so the old highlight is removed before the
        // tapped cell's open_line is marked.
        if (selectedLayout != null) {
            selectedLayout.setBackground(null);
        }
        selectedLayout = (LinearLayout) view.findViewById(R.id.open_line);
        selectedLayout.setBackground(getResources().getDrawable(R.drawable.open_or_down));

        // The byte falls as the bar moves right, using integer division. For example, with a max
        // of 100 and progress 40, 60 / 20 = 3, so the strobe tab gives 4 and the other tabs give
        // 8.
        if (mTabMode.getCurrentTab() == 1) {
            speedValue = (byte) ((mSeekBarFlashSpeed.getMax() - mSeekBarFlashSpeed.getProgress()) / 20 + 1);
        } else {
            speedValue = (byte) ((mSeekBarSpeed.getMax() - mSeekBarSpeed.getProgress()) / 20 + 5);
        }
        // Callers store the returned position as the new playing index for their tab.
        return position;
    }

    /**
     * Builds 11 scenes with 4 frames each from drawables named ic_scene_<scene>_<frame>, such as
     * ic_scene_3_2. Every name must exist, because getIdentifier returns 0 when no match is found
     * and getDrawable cannot load that id.
     */
    private void initGradientDrawables() {
        // Clearing first means a second call rebuilds the list instead of adding duplicates.
        gradientDrawables.clear();
        for (int sceneIndex = 1; sceneIndex <= 11; sceneIndex++) {
            gradientDrawable = new AnimationDrawable();
            for (int frameIndex = 1; frameIndex <= frameCount; frameIndex++) {
                int resId = getResources().getIdentifier("ic_scene_" + sceneIndex + "_" + frameIndex, "drawable", getActivity().getPackageName());
                Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                gradientDrawable.addFrame(drawable, frameDuration);
            }
            // The animation loops until it is stopped explicitly.
            gradientDrawable.setOneShot(false);
            gradientDrawables.add(gradientDrawable);
        }
    }

    /**
     * Builds 8 strobe scenes from drawables named ic_flash_<scene>_<frame>.
     */
    private void initFlashDrawables() {
        flashDrawables.clear();
        for (int sceneIndex = 1; sceneIndex <= flashSceneCount; sceneIndex++) {
            flashDrawable = new AnimationDrawable();
            for (int frameIndex = 1; frameIndex <= frameCount; frameIndex++) {
                int resId = getResources().getIdentifier("ic_flash_" + sceneIndex + "_" + frameIndex, "drawable", getActivity().getPackageName());
                Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                flashDrawable.addFrame(drawable, frameDuration);
            }
            flashDrawable.setOneShot(false);
            flashDrawables.add(flashDrawable);
        }
    }

    /**
     * Builds 10 cool scenes from drawables named ic_cool_<scene>_<frame>.
     */
    private void initCoolDrawables() {
        coolDrawables.clear();
        for (int sceneIndex = 1; sceneIndex <= 10; sceneIndex++) {
            coolDrawable = new AnimationDrawable();
            for (int frameIndex = 1; frameIndex <= frameCount; frameIndex++) {
                int resId = getResources().getIdentifier("ic_cool_" + sceneIndex + "_" + frameIndex, "drawable", getActivity().getPackageName());
                Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                coolDrawable.addFrame(drawable, frameDuration);
            }
            coolDrawable.setOneShot(false);
            coolDrawables.add(coolDrawable);
        }
    }

    /**
     * The tab order fixes the indexes that other code tests: 0 is gradient, 1 is strobe and 2 is
     * cool.
     */
    private void initTabs() {
        tabEntries.add(new ListItem(getString(R.string.gradient_effect), 0, 0));
        tabEntries.add(new ListItem(getString(R.string.strobe_effect), 0, 0));
        tabEntries.add(new ListItem(getString(R.string.cool_effect), 0, 0));
        mTabMode.setTabData(tabEntries);
        mTabMode.setOnTabSelectListener(tabSelectListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each adapter gets the same list instance that the click handlers start and stop.
     */
    private void initAdapters() {
        mSeekBarSpeed.setOnSeekBarChangeListener(speedSeekListener);
        mSeekBarFlashSpeed.setOnSeekBarChangeListener(flashSpeedSeekListener);

        colorfulAdapter = new ColorfulAdapter(context, getGradientDrawables());
        mGridView.setAdapter(colorfulAdapter);
        mGridView.setOnItemClickListener(gradientClickListener);

        strobeAdapter = new StrobeAdapter(context, getFlashDrawables());
        mGridViewStrobe.setAdapter(strobeAdapter);
        mGridViewStrobe.setOnItemClickListener(strobeClickListener);

        coolAdapter = new HorseAdapter(context, getCoolDrawables());
        mGridViewCool.setAdapter(coolAdapter);
        mGridViewCool.setOnItemClickListener(coolClickListener);
    }

    /**
     * Each of the three show methods leaves exactly one grid container visible.
     */
    private void showStrobeGrid() {
        linearLayoutGridView.setVisibility(View.GONE);
        linearLayoutGridViewCool.setVisibility(View.GONE);
        linearLayoutGridViewStrode.setVisibility(View.VISIBLE);
    }

    private void showGradientGrid() {
        linearLayoutGridView.setVisibility(View.VISIBLE);
        linearLayoutGridViewCool.setVisibility(View.GONE);
        linearLayoutGridViewStrode.setVisibility(View.GONE);
    }

    private void showCoolGrid() {
        linearLayoutGridView.setVisibility(View.GONE);
        linearLayoutGridViewCool.setVisibility(View.VISIBLE);
        linearLayoutGridViewStrode.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener coolClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The first call stops the gradient scene. The second call stops the strobe scene, and
            // because it passes the position just stored as currentIndex, it stops and restarts
            // the same cool scene, which ends up playing.
            coolPosition = updateSelection(colorfulPosition, gradientDrawables, coolPosition, coolDrawables, position, view);
            coolPosition = updateSelection(flashPosition, flashDrawables, coolPosition, coolDrawables, position, view);

            colorfulAdapter.setPlayPosition(-1);
            strobeAdapter.setSelectedPosition(-1);
            coolAdapter.setPlayPosition(coolPosition);

            // Cancelling the pending resend keeps a gradient or strobe mode from overwriting this
            // one. The cool mode is sent once with the raw position and no speed.
            if (repeatRunnable != null) {
                handler.removeCallbacks(repeatRunnable);
            }
            bleManager.setMode(position);
        }
    };

    private AdapterView.OnItemClickListener strobeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            // The two calls stop the gradient and cool scenes. The second call also resamples the
            // flash bar into speedValue while the strobe tab is showing.
            flashPosition = updateSelection(colorfulPosition, gradientDrawables, flashPosition, flashDrawables, position, view);
            flashPosition = updateSelection(coolPosition, coolDrawables, flashPosition, flashDrawables, position, view);
            // updateSelection read the flash speed bar into speedValue on this tab.
            flashSpeed = speedValue;

            colorfulAdapter.setPlayPosition(-1);
            coolAdapter.setPlayPosition(-1);
            strobeAdapter.setSelectedPosition(flashPosition);

            if (repeatRunnable != null) {
                handler.removeCallbacks(repeatRunnable);
            }
            // The Runnable captures position but reads flashSpeed each time it runs, so a later
            // flash bar change applies from the next resend. handler.post runs it straight away,
            // and then it reposts itself every repeatDelay ms.
            repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    bleManager.setMode(position + strobeModeBase, flashSpeed);
                    handler.postDelayed(this, repeatDelay);
                }
            };
            handler.post(repeatRunnable);
        }
    };

    private AdapterView.OnItemClickListener gradientClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Mirrors the strobe handler, stopping the strobe and cool scenes in turn while the
            // gradient scene ends up playing.
            colorfulPosition = updateSelection(flashPosition, flashDrawables, colorfulPosition, gradientDrawables, position, view);
            colorfulPosition = updateSelection(coolPosition, coolDrawables, colorfulPosition, gradientDrawables, position, view);

            colorfulAdapter.setPlayPosition(colorfulPosition);
            coolAdapter.setPlayPosition(-1);
            strobeAdapter.setSelectedPosition(-1);

            if (repeatRunnable != null) {
                handler.removeCallbacks(repeatRunnable);
            }
            repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    // speedValue is read at run time, so the speed bar updates later resends too.
                    bleManager.setMode(position, speedValue);
                    handler.postDelayed(this, repeatDelay);
                }
            };
            handler.post(repeatRunnable);
        }
    };

    private SeekBar.OnSeekBarChangeListener speedSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The speed bar only applies while a gradient-range mode is active. For example, with
            // a max of 100 and progress 100, the result is 0 / 20 + 5 = 5, which is resent with
            // sendLastCommand.
            if (bleManager.getCurrentMode() <= speedModeLimit) {
                speedValue = (byte) ((mSeekBarSpeed.getMax() - seekBar.getProgress()) / 20 + 5);
                bleManager.sendLastCommand(speedValue);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener flashSpeedSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The flash bar only applies to strobe modes. For example, with a max of 100 and
            // progress 0, the result is 100 / 20 + 1 = 6.
            if (bleManager.getCurrentMode() > speedModeLimit) {
                flashSpeed = (byte) ((mSeekBarFlashSpeed.getMax() - seekBar.getProgress()) / 20 + 1);
                bleManager.sendLastCommand(flashSpeed);
            }
        }
    };
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Tab 2 hides the whole speed row, tab 1 shows only the flash bar, and tab 0 shows
            // only the speed bar.
            linSpeed.setVisibility(2 == position ? View.GONE : View.VISIBLE);
            mSeekBarFlashSpeed.setVisibility(1 == position ? View.VISIBLE : View.GONE);
            mSeekBarSpeed.setVisibility(0 == position ? View.VISIBLE : View.GONE);

            if (1 == position) {
                showStrobeGrid();
            } else if (2 == position) {
                showCoolGrid();
            } else {
                showGradientGrid();
            }
        }

        @Override
        public void onTabReselect(int position) {

        }
    };

    /**
     * These getters return the live lists rather than copies, so the adapters see every start and
     * stop.
     */
    public List<AnimationDrawable> getGradientDrawables() {
        return gradientDrawables;
    }

    public List<AnimationDrawable> getFlashDrawables() {
        return flashDrawables;
    }

    public List<AnimationDrawable> getCoolDrawables() {
        return coolDrawables;
    }
}
