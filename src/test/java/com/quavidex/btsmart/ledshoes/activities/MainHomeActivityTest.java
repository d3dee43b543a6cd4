package com.quavidex.btsmart.ledshoes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.flyco.tablayout.CommonTabLayout;
import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.fragment.LightFragment;
import com.quavidex.btsmart.ledshoes.fragment.ModeFragment;
import com.quavidex.btsmart.ledshoes.fragment.MusicFragment;
import com.quavidex.btsmart.ledshoes.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.ActivityUtils;
import app.util.ConvertUtils;
import app.util.LocalDataStore;

/** The main screen with one connected shoe, from the app's start; asserts the frames the shoe received. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {
    static final String MAC = "11:22:33:44:55:66";
    List<String> frames;
    MainHomeActivity main;

    /** Saved shoe, app start, shoe answers; every frame written to it from then on is recorded. */
    private void start() {
        main = (MainHomeActivity) AppHost.launchWith(MAC);
        frames = AppHost.frames(MAC);
        AppHost.answer(MAC);
    }

    /** The frames received since the last call. */
    private List<String> sent() {
        ShadowLooper.idleMainLooper();
        List<String> copy = new ArrayList<>(frames);
        frames.clear();
        return copy;
    }

    private void tab(int position) {
        AppHost.tab(main, R.id.main_bottombar_container, position);
    }

    private boolean titleIs(int resId) {
        return AppHost.title(main.getTitleBar()).equals(main.getString(resId));
    }

    @Test
    public void tabsShowTheirFragmentAndTitleAndSendTheirMode() {
        start();
        // the shoe connected while the music tab showed: music mode first, then work mode 1
        assertEquals(Arrays.asList("F901", "F701"), sent());
        assertTrue(titleIs(R.string.txt_main_tab_music));
        int[] titles = {R.string.txt_main_tab_music, R.string.txt_main_tab_light, R.string.txt_main_tab_mode,
                R.string.txt_main_tab_setting};
        Class<?>[] fragments = {MusicFragment.class, LightFragment.class, ModeFragment.class, SettingFragment.class};
        int[] selected = {R.drawable.tab_music_select, R.drawable.tab_light_select, R.drawable.tab_mode_select,
                R.drawable.tab_setting_select};
        int[] unselected = {R.drawable.tab_music_unselect, R.drawable.tab_light_unselect,
                R.drawable.tab_mode_unselect, R.drawable.tab_setting_unselect};
        CommonTabLayout tabs = main.findViewById(R.id.main_bottombar_container);
        for (int position : new int[]{1, 2, 3, 0}) {
            tab(position);
            assertEquals("F70" + (position + 1), sent().get(0));
            assertTrue(titleIs(titles[position]));
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(fragments[position].getName()).isVisible());
            for (int i = 0; i < 4; i++) {
                assertEquals(main.getString(titles[i]), tabs.getTitleView(i).getText().toString());
                assertEquals((i == position ? selected : unselected)[i],
                        shadowOf(tabs.getIconView(i).getDrawable()).getCreatedFromResId());
            }
        }
        // the microphone action of the music tab opens the rhythm screen
        AppHost.click(AppHost.action(main.getTitleBar()));
        assertEquals(AudioRecordActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        // back: a toast; again once the 2 s window (wall clock) has passed: a toast; again within it: exit
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        main.lastBackPressTime -= 2000;
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRingingPhoneAlertsTheShoesOncePerCallWhenTheReminderIsOn() {
        start();
        sent();
        AppHost.phone(TelephonyManager.CALL_STATE_RINGING);
        AppHost.phone(TelephonyManager.CALL_STATE_RINGING);
        AppHost.phone(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(Arrays.asList(), sent());
        AppHost.phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Arrays.asList(), sent());

        ActivityUtils.setCallEnabled(AppHost.app(), true);
        AppHost.phone(TelephonyManager.CALL_STATE_RINGING);
        AppHost.phone(TelephonyManager.CALL_STATE_RINGING);
        AppHost.phone(TelephonyManager.CALL_STATE_OFFHOOK);
        // the call alert: effect frame of index 19 (pattern 0, send mode 1, speed 1)
        assertEquals(Arrays.asList("F1000101"), sent());
        AppHost.phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Arrays.asList("000000"), sent());
    }

    @Test
    public void lightTabPresetsColourDiskAndOnOff() {
        start();
        tab(1);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        List<String> shown = sent();
        // showing the tab resends the last colour, white as stored at connect
        assertEquals("F2FFFFFF00", shown.get(shown.size() - 1));
        assertFalse(shown.contains("F200000000"));
        int[] presets = {R.id.tv_white, R.id.tv_yellow, R.id.tv_red, R.id.tv_blue, R.id.tv_green, R.id.tv_cyan,
                R.id.tv_purple, R.id.tv_orange};
        String[] colours = {"FFFFFF", "FFFF00", "Ff0000", "0000FF", "00FF00", "00FFFF", "FF00FF", "FF7A00"};
        float[][] points = {{103, 103}, {33, 57}, {100, 23}, {200, 160}, {27, 143}, {113, 180}, {160, 52}, {77, 27}};
        for (int i = 0; i < presets.length; i++) {
            AppHost.click(main.findViewById(presets[i]));
            assertEquals(Arrays.asList("F2" + colours[i].toUpperCase() + "00"), sent());
            assertEquals(colours[i], LocalDataStore.getDeviceRgb(MAC));
            assertEquals(ConvertUtils.dpToPx(points[i][0]) + "," + ConvertUtils.dpToPx(points[i][1]),
                    LocalDataStore.getDeviceXy(MAC));
        }
        // the box turns the light off, then on with the last colour
        AppHost.click(main.findViewById(R.id.cb_light_on));
        assertEquals(Arrays.asList("F200000000"), sent());
        AppHost.click(main.findViewById(R.id.cb_light_on));
        assertEquals(Arrays.asList("F2FF7A0000"), sent());
        // showing the tab again resends the last colour
        tab(2);
        tab(1);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        shown = sent();
        assertEquals("F2FF7A0000", shown.get(shown.size() - 1));
    }

    /** A finger on the disk: action (MotionEvent.ACTION_*) at (x, y). */
    private void finger(View disk, int action, float x, float y) {
        AppHost.touch(disk, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The colour sent in a frame F2 RRGGBB 00, as {r, g, b}. */
    private static int[] rgb(String frame) {
        int colour = Integer.parseInt(frame.substring(2, 8), 16);
        return new int[]{colour >> 16, (colour >> 8) & 0xFF, colour & 0xFF};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourDiskSendsTheColourUnderTheFingerOnLiftAndEveryEleventhMove() {
        start();
        tab(1);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        sent();
        // the finger's down and every move count, the eleventh sends, lifting it always sends
        View disk = main.findViewById(R.id.colorPickerDisk);
        float c = disk.getWidth() / 2f, right = c * 1.5f, left = c * 0.5f;
        finger(disk, MotionEvent.ACTION_DOWN, c, c);
        for (int i = 1; i < 10; i++) {
            finger(disk, MotionEvent.ACTION_MOVE, c + i, c);
        }
        assertEquals(Arrays.asList(), sent());
        finger(disk, MotionEvent.ACTION_MOVE, right, c);
        List<String> reddish = sent();
        assertEquals(1, reddish.size());
        assertEquals(right + "," + c, LocalDataStore.getDeviceXy(MAC));
        finger(disk, MotionEvent.ACTION_UP, left, c);
        List<String> cyanish = sent();
        assertEquals(1, cyanish.size());
        assertEquals(cyanish.get(0), "F2" + LocalDataStore.getDeviceRgb(MAC).toUpperCase() + "00");
        assertEquals(left + "," + c, LocalDataStore.getDeviceXy(MAC));
        // the disk's colour changes with the place: red to the right of its centre, cyan to the left
        int[] r = rgb(reddish.get(0)), l = rgb(cyanish.get(0));
        assertTrue(reddish + " " + cyanish, r[0] > r[1] && r[0] > r[2] && l[0] < l[1] && l[0] < l[2]);
        // the count starts again after a send
        for (int i = 0; i < 10; i++) {
            finger(disk, MotionEvent.ACTION_MOVE, c, c + i);
        }
        assertEquals(Arrays.asList(), sent());
    }

    private SeekBar bar(int id) {
        return main.findViewById(id);
    }

    /** Drags the bar's thumb to its end: progress max. */
    private void slideToEnd(SeekBar bar) {
        float x = bar.getWidth() - 1, y = bar.getHeight() / 2f;
        AppHost.touch(bar, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(bar.getMax(), bar.getProgress());
        ShadowLooper.idleMainLooper();
    }

    /** Taps the effect and checks its preview started (the host leaves the grid's cells hidden, which stops it later). */
    private void pick(int gridId, int position, List<AnimationDrawable> previews) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppHost.item((GridView) main.findViewById(gridId), position);
        assertTrue(position == 0 || previews.get(position).isRunning());
    }

    private void modeTab(int position) {
        AppHost.tab(main, R.id.tab_mode, position);
    }

    @Test
    public void modeTabPlaysSendsAndRepeatsEffects() {
        start();
        tab(2);
        sent();
        ModeFragment mode = (ModeFragment) main.getSupportFragmentManager().findFragmentByTag(ModeFragment.class.getName());
        // gradient 2 at the speed bar's start: pattern 04, send mode 1, speed 10; again every 10 s
        pick(R.id.gridView, 2, mode.getGradientDrawables());
        assertEquals(Arrays.asList("F104010A"), sent());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("F104010A"), sent());
        slideToEnd(bar(R.id.seekBar_speed));
        assertEquals(Arrays.asList("F1040105"), sent());
        // strobe: its own grid and bar; strobe 1 is mode 12: pattern 80
        modeTab(1);
        assertTrue(main.findViewById(R.id.gridView_strobe).isShown());
        assertFalse(main.findViewById(R.id.gridView).isShown());
        assertTrue(bar(R.id.seekBar_flashspeed).isShown());
        assertFalse(bar(R.id.seekBar_speed).isShown());
        pick(R.id.gridView_strobe, 1, mode.getFlashDrawables());
        assertEquals(Arrays.asList("F1800106"), sent());
        slideToEnd(bar(R.id.seekBar_flashspeed));
        assertEquals(Arrays.asList("F1800101"), sent());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("F1800101"), sent());
        // cool: no speed row; cool 4 is scene 5, sent once
        modeTab(2);
        assertTrue(main.findViewById(R.id.gridView_cool).isShown());
        assertFalse(main.findViewById(R.id.lin_speed).isShown());
        pick(R.id.gridView_cool, 4, mode.getCoolDrawables());
        assertEquals(Arrays.asList("F1050301"), sent());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(), sent());
        // hiding the tab stops the resend and sends white
        modeTab(0);
        pick(R.id.gridView, 1, mode.getGradientDrawables());
        sent();
        tab(3);
        assertTrue(sent().contains("F2FFFFFF00"));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(), sent());
    }

    @Test
    public void effectPatternsAndTheSpeedBarOfTheCurrentKind() {
        start();
        tab(2);
        sent();
        ModeFragment mode = (ModeFragment) main.getSupportFragmentManager().findFragmentByTag(ModeFragment.class.getName());
        String[] gradients = {"80", "10", "04", "20", "08", "02", "01", "90", "84", "14", "FE"};
        for (int i = 0; i < gradients.length; i++) {
            pick(R.id.gridView, i, mode.getGradientDrawables());
            assertEquals(Arrays.asList("F1" + gradients[i] + "010A"), sent());
        }
        modeTab(1);
        String[] strobes = {"FE02", "8001", "1001", "0401", "2001", "0801", "0201", "0101"};
        for (int i = 0; i < strobes.length; i++) {
            pick(R.id.gridView_strobe, i, mode.getFlashDrawables());
            assertEquals(Arrays.asList("F1" + strobes[i] + "06"), sent());
        }
        // a strobe runs: the gradient bar sends nothing, the strobe bar its speed
        modeTab(0);
        slideToEnd(bar(R.id.seekBar_speed));
        assertEquals(Arrays.asList(), sent());
        modeTab(1);
        slideToEnd(bar(R.id.seekBar_flashspeed));
        assertEquals(Arrays.asList("F1010101"), sent());
    }
}
