/*
 * Robolectric tests for the main screen's Settings tab and the screens it opens, with one shoe
 * connected through AppHost. settingsTab opens the tab and returns the fragment's view, and tap
 * and drag send hand-built touch sequences to CheckBoxButton because a plain click does not go
 * through its own touch handling. Tests check each switch's shown state, the value stored through
 * ActivityUtils and the three-byte packet written to the shoe. Other tests cover the shake-mode
 * rows, the rows that open screens, the about and exit screens, and the language choice and
 * whether it survives a restart.
 */
package com.quavidex.btsmart.ledshoes.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.activities.AboutActivity;
import com.quavidex.btsmart.ledshoes.activities.Connect2DeviceActivity;
import com.quavidex.btsmart.ledshoes.activities.ExitDialogActivity;
import com.quavidex.btsmart.ledshoes.activities.LanguageActivity;
import com.quavidex.btsmart.ledshoes.activities.MainHomeActivity;
import com.quavidex.btsmart.ledshoes.widget.CheckBoxButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.util.ActivityUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String MAC = "11:22:33:44:55:66";

    /**
     * Shadow GATT of the connected shoe; its latest written bytes show which switch packet the app
     * sent.
     */
    private ShadowBluetoothGatt shoe;
    /**
     * Kept so that tests can finish the main screen or check whether it is finishing.
     */
    private MainHomeActivity main;

    /** The main screen from the app's start with one shoe connected, on the Settings tab. */
    private View settingsTab() {
        main = (MainHomeActivity) AppHost.launchWith(MAC);
        shoe = AppHost.answer(MAC);
        // Index 3 of the bottom bar is the Settings tab; its fragment is then found by its
        // class-name tag.
        AppHost.tab(main, R.id.main_bottombar_container, 3);
        return main.getSupportFragmentManager().findFragmentByTag(
                "com.quavidex.btsmart.ledshoes.fragment.SettingFragment").getView();
    }

    /** A finger tap on the spot, as CheckBoxButton.onTouchEvent tells a tap from a drag. */
    private static void tap(View view) {
        // Down and up at the same point (5, 5), 10 ms apart, with no move in between, which the
        // switch counts as a tap.
        long t = SystemClock.uptimeMillis();
        AppHost.touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0),
                MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void switchesShowStoreAndSendTheirState() {
        // Close is stored as on before the tab opens, so the close switch must start checked while
        // open starts unchecked.
        ActivityUtils.setCloseEnabled(AppHost.app(), true);
        View tab = settingsTab();
        CheckBoxButton open = tab.findViewById(R.id.cb_open);
        CheckBoxButton close = tab.findViewById(R.id.cb_close);
        CheckBoxButton call = tab.findViewById(R.id.cb_call);
        assertFalse(open.isChecked());
        assertTrue(close.isChecked());

        tap(open);
        assertTrue(open.isChecked());
        assertTrue(ActivityUtils.isOpenEnabled(AppHost.app()));
        // The packet is 0xFA, then the close flag, then the open flag: open on with close on gives
        // FA 1 1, and turning close off then gives FA 0 1.
        assertArrayEquals(new byte[]{(byte) 0xFA, 1, 1}, shoe.getLatestWrittenBytes());
        tap(close);
        assertFalse(close.isChecked());
        assertFalse(ActivityUtils.isCloseEnabled(AppHost.app()));
        assertArrayEquals(new byte[]{(byte) 0xFA, 0, 1}, shoe.getLatestWrittenBytes());
        tap(open);
        assertFalse(ActivityUtils.isOpenEnabled(AppHost.app()));
        assertArrayEquals(new byte[]{(byte) 0xFA, 0, 0}, shoe.getLatestWrittenBytes());
        // The call switch only changes the stored setting; no packet is checked for it.
        tap(call);
        assertTrue(ActivityUtils.isCallRemindEnabled(AppHost.app()));
        tap(call);
        assertFalse(ActivityUtils.isCallRemindEnabled(AppHost.app()));

        // The status row counts the connected shoes, here one.
        assertEquals("Connected(1)", ((TextView) tab.findViewById(R.id.tv_status)).getText().toString());
    }

    /** A finger on the switch's thumb at x, dragged to toX and lifted there. */
    private static void drag(View view, float x, float toX) {
        // Down on the thumb, a move to toX 200 ms later and up there 100 ms after that; the 200 ms
        // idle lets the switch settle before the checks.
        long t = SystemClock.uptimeMillis();
        AppHost.touch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0),
                MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, toX, 20, 0),
                MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, toX, 20, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aSwitchFollowsItsThumbDraggedToEitherSide() {
        CheckBoxButton open = settingsTab().findViewById(R.id.cb_open);
        // the thumb, half the switch wide, rests on the right when unchecked and on the left when checked
        float left = open.getWidth() / 4f, right = open.getWidth() * 3 / 4f;
        // Moving the thumb from right to left checks the switch; close stays at its default, so
        // the packet is FA 0 1.
        drag(open, right, left);
        assertTrue(open.isChecked());
        assertTrue(ActivityUtils.isOpenEnabled(AppHost.app()));
        assertArrayEquals(new byte[]{(byte) 0xFA, 0, 1}, shoe.getLatestWrittenBytes());
        drag(open, left, right);
        assertFalse(open.isChecked());
        assertFalse(ActivityUtils.isOpenEnabled(AppHost.app()));
        assertArrayEquals(new byte[]{(byte) 0xFA, 0, 0}, shoe.getLatestWrittenBytes());
    }

    @Test
    public void shakeRowsMarkOneAndRowsOpenTheirScreens() {
        View tab = settingsTab();
        // Before any choice, the "no shake" row is the marked one.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img_no).getVisibility());
        // Choosing colorful and then random leaves only random marked, so each choice clears the
        // others.
        AppHost.click(tab.findViewById(R.id.tv_colorful));
        AppHost.click(tab.findViewById(R.id.tv_random));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img_random).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.img_colorful).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.img_no).getVisibility());
        assertEquals("com.quavidex.btsmartlight.shake.random", ActivityUtils.getShakeMode());

        // Each row maps to the screen at the same index in the array below, checked by the class
        // name of the next started intent.
        int[] rows = {R.id.tv_status, R.id.tv_language, R.id.tv_about, R.id.tv_exit};
        Class<?>[] screens = {Connect2DeviceActivity.class, LanguageActivity.class, AboutActivity.class,
                ExitDialogActivity.class};
        for (int i = 0; i < rows.length; i++) {
            AppHost.click(tab.findViewById(rows[i]));
            assertEquals(screens[i].getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheVersionAndHomeClosesIt() {
        AppHost.click(settingsTab().findViewById(R.id.tv_about));
        Activity about = AppHost.next();
        // The version shown is "v2.2".
        assertEquals("v2.2", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        AppHost.click(about.findViewById(R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void exitDialogCancelsOrFinishesEveryScreen() {
        View tab = settingsTab();
        AppHost.click(tab.findViewById(R.id.tv_exit));
        Activity dialog = AppHost.next();
        // Cancel closes only the dialog and leaves the main screen running.
        AppHost.click(dialog.findViewById(R.id.tv_cancel));
        assertTrue(dialog.isFinishing());
        assertFalse(main.isFinishing());

        // The about screen is opened first so that the exit button is seen to finish every open
        // screen, not just the main one.
        AppHost.click(tab.findViewById(R.id.tv_about));
        Activity about = AppHost.next();
        AppHost.click(tab.findViewById(R.id.tv_exit));
        dialog = AppHost.next();
        AppHost.click(dialog.findViewById(R.id.tv_exit));
        assertTrue(dialog.isFinishing() && main.isFinishing() && about.isFinishing());
    }

    @Test
    public void languageRowStoresAppliesAndRestartsTheMainScreen() {
        AppHost.click(settingsTab().findViewById(R.id.tv_language));
        Activity language = AppHost.next();
        assertEquals(View.VISIBLE, language.findViewById(R.id.img_english).getVisibility());
        assertEquals(View.INVISIBLE, language.findViewById(R.id.img_deutsch).getVisibility());
        AppHost.click(language.findViewById(R.id.tv_deutsch));
        // Choosing the Deutsch row stores language index 4 and restarts the main screen.
        assertEquals(4, ActivityUtils.getLanguageIndex());
        Activity restarted = AppHost.next();
        assertTrue(restarted instanceof MainHomeActivity);
        // The restarted screen's texts include the German label for the settings tab; the leading
        // "|" lets a match at the very first text be found.
        assertTrue(("|" + AppHost.texts(restarted.getWindow().getDecorView())).contains("|Einstellungen|"));
    }

    @Test
    public void storedSettingsAreShownAfterARestart() {
        View tab = settingsTab();
        tap(tab.findViewById(R.id.cb_open));
        tap(tab.findViewById(R.id.cb_call));
        AppHost.click(tab.findViewById(R.id.tv_colorful));
        // Finishing the main screen and opening the tab again shows that the switches, shake mode
        // and language come from storage, not from the old views.
        main.finish();

        tab = settingsTab();
        assertTrue(((CheckBoxButton) tab.findViewById(R.id.cb_open)).isChecked());
        assertFalse(((CheckBoxButton) tab.findViewById(R.id.cb_close)).isChecked());
        assertTrue(((CheckBoxButton) tab.findViewById(R.id.cb_call)).isChecked());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img_colorful).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.img_no).getVisibility());
        assertEquals("English", ((TextView) tab.findViewById(R.id.tv_language)).getText().toString());
    }

    /** The stored language is applied when the app starts (CorApp.onCreate) again. */
    @Test
    public void storedLanguageIsAppliedAtTheNextStart() {
        // The language index is read when the application is created, so onCreate runs again after
        // each change before a screen is launched.
        ActivityUtils.setLanguageIndex(0);
        AppHost.app().onCreate();
        AppHost.phoneReady();
        assertEquals("设置", AppHost.launch().getString(R.string.txt_main_tab_setting));
        ActivityUtils.setLanguageIndex(2);
        AppHost.app().onCreate();
        // Changing the index to 2 and creating the application again changes the tab label to the
        // text asserted here.
        assertEquals("Definições", AppHost.launch().getString(R.string.txt_main_tab_setting));
    }
}
