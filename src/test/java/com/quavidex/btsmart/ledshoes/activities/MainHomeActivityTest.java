package com.quavidex.btsmart.ledshoes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.fragment.LightFragment;
import com.quavidex.btsmart.ledshoes.fragment.ModeFragment;
import com.quavidex.btsmart.ledshoes.fragment.MusicFragment;
import com.quavidex.btsmart.ledshoes.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.ActionNames;
import app.util.ActivityUtils;
import db.DatabaseHelper;

/** The main screen with one connected shoe, from the app's start; asserts the frames the shoe received. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainHomeActivityTest.FreshApp.class)
public class MainHomeActivityTest {
    static final String MAC = "11:22:33:44:55:66";
    final List<String> frames = new ArrayList<>();
    MainHomeActivity main;

    /** Each test starts the app as a new process would: the last test's singletons are dropped first. */
    public static class FreshApp extends CorApp {
        @Override
        public void onCreate() {
            try {
                for (Class<?> c : new Class<?>[]{BleConnector.class, DatabaseHelper.class}) {
                    Field f = c.getDeclaredField("instance");
                    f.setAccessible(true);
                    f.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    /** Saved shoe, app start, shoe answers; every frame written to it from then on is recorded. */
    private void start() {
        ArrayList<DeviceEntity> saved = new ArrayList<>();
        saved.add(new DeviceEntity("LED-L", MAC));
        ActivityUtils.saveDevices(AppHost.app(), saved);
        AppHost.phoneReady();
        main = (MainHomeActivity) AppHost.launch();
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts();
        ShadowBluetoothGatt shoe = shadowOf(gatts.get(gatts.size() - 1));
        final BluetoothGattCallback app = shoe.getGattCallback();
        shoe.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
                app.onConnectionStateChange(gatt, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                StringBuilder hex = new StringBuilder();
                for (byte b : c.getValue()) {
                    hex.append(String.format("%02X", b));
                }
                frames.add(hex.toString());
                app.onCharacteristicWrite(gatt, c, status);
            }
        });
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
        CommonTabLayout tabs = main.findViewById(R.id.main_bottombar_container);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean titleIs(int resId) {
        ArrayList<View> found = new ArrayList<>();
        main.getTitleBar().findViewsWithText(found, main.getString(resId), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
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
        ViewGroup bar = (ViewGroup) main.getTitleBar().getChildAt(0);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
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

    private void phone(int state) {
        shadowOf(AppHost.app().getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
        AppHost.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aRingingPhoneAlertsTheShoesOncePerCallWhenTheReminderIsOn() {
        start();
        sent();
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(Arrays.asList(), sent());
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Arrays.asList(), sent());

        ActivityUtils.setCallEnabled(AppHost.app(), true);
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        // the call alert: effect frame of index 19 (pattern 0, send mode 1, speed 1)
        assertEquals(Arrays.asList("F1000101"), sent());
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Arrays.asList("000000"), sent());
    }

    @Test
    public void shakeBroadcastsChangeTheShoesColour() {
        start();
        sent();
        List<String> presets = Arrays.asList("F2FFFF0000", "F2FF000000", "F20000FF00", "F200FF0000", "F200FFFF00",
                "F2FF00FF00", "F2FF7A0000");
        for (int i = 0; i < 20; i++) {
            AppHost.app().sendBroadcast(new Intent(ActionNames.ACTION_SHAKE_SEVEN));
            AppHost.app().sendBroadcast(new Intent(ActionNames.ACTION_SHAKE_RANDOM));
            List<String> frames = sent();
            assertEquals(2, frames.size());
            assertTrue(frames.get(0), presets.contains(frames.get(0)));
            assertTrue(frames.get(1), frames.get(1).matches("F2[0-9A-F]{6}00"));
        }
    }
}
