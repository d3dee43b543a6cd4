package com.quavidex.btsmart.ledshoes.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.activities.Connect2DeviceActivity;
import com.quavidex.btsmart.ledshoes.activities.MainHomeActivity;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.fragment.SettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.util.ActivityUtils;
import java.util.ArrayList;
import java.util.List;

/** The connect screen run from the app's start, with Robolectric's Bluetooth shadows as the shoes. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreenTest {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * BleConnector is a process-wide singleton that outlives a test's application; each test gets
     * one bound to its own application and leaves none behind.
     */
    @Before
    public void freshConnector() throws Exception {
        dropConnector();
        BleConnector.init(AppHost.app());
    }

    @After
    public void dropConnector() throws Exception {
        Field instance = BleConnector.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            BleConnector.getInstance().stopScan(true);
        }
        instance.set(null, null);
    }

    @Test
    public void scanListsNamedShoesSortedAndRescansOnPull() {
        AppHost.phoneReady();
        Connect2DeviceActivity screen = (Connect2DeviceActivity) AppHost.launch();
        BluetoothAdapter.LeScanCallback scan = scanCallback(null);
        scan.onLeScan(shoe("11:00:00:00:00:02", "LED-R"), -50, new byte[0]);
        scan.onLeScan(shoe("11:00:00:00:00:03", null), -50, new byte[0]);
        scan.onLeScan(shoe("11:00:00:00:00:01", "LED-L"), -60, new byte[0]);
        assertEquals("[LED-L, LED-R]", waitForList(screen, "[LED-L, LED-R]"));

        // A pull rescans and drops the cache; the next 3 s refresh lists only what is seen again.
        pull(screen);
        scanCallback(scan).onLeScan(shoe("11:00:00:00:00:04", "LED-A"), -40, new byte[0]);
        assertEquals("[LED-A]", waitForList(screen, "[LED-A]"));
    }

    @Test
    public void selectedShoeConnectsIsSavedAndStopConnectForgetsIt() {
        AppHost.phoneReady();
        Connect2DeviceActivity screen = (Connect2DeviceActivity) AppHost.launch();
        BluetoothAdapter.LeScanCallback scan = scanCallback(null);
        scan.onLeScan(shoe("11:00:00:00:00:01", "LED-L"), -60, new byte[0]);
        scan.onLeScan(shoe("11:00:00:00:00:02", "LED-R"), -60, new byte[0]);
        waitForList(screen, "[LED-L, LED-R]");
        tap(screen, 0);
        screen.findViewById(R.id.btn_connect_device).performClick();
        waitForGatt("11:00:00:00:00:01");
        AppHost.answer("11:00:00:00:00:01");
        Activity main = null;
        for (int i = 0; i < 500 && main == null; i++) {
            pause(10);
            ShadowLooper.idleMainLooper();
            main = AppHost.next();
        }
        assertTrue(String.valueOf(main), main instanceof MainHomeActivity);
        assertEquals("11:00:00:00:00:01", ActivityUtils.getSavedDevices(main).get(0).getMac());

        // Settings opens the connect screen to scan; the connected shoe is listed, selecting it
        // turns the button to stop, which disconnects and forgets it.
        ((MainHomeActivity) main).switchFragment(SettingFragment.class);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_status).performClick();
        screen = (Connect2DeviceActivity) AppHost.next();
        waitForList(screen, "[LED-L]");
        BluetoothAdapter.LeScanCallback running = scanCallback(null);
        tap(screen, 0);
        Button button = screen.findViewById(R.id.btn_connect_device);
        assertEquals(screen.getString(R.string.stop_connect), button.getText().toString());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, BleConnector.getInstance().getConnectedCount());
        assertTrue(ActivityUtils.getSavedDevices(main).isEmpty());
        scanCallback(running);
    }

    @Test
    public void failedScanShowsToastAndStops() {
        AppHost.phoneReady();
        // In flight mode the system refuses the LE scan although Bluetooth is on.
        Settings.Global.putInt(AppHost.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Activity screen = AppHost.launch();
        String failed = screen.getString(R.string.toast_sys_scanble_failed);
        for (int i = 0; i < 500 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            pause(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_scan_loading).getVisibility());
    }

    @Test
    public void bluetoothOffPromptsAndLocationOffShowsHelp() {
        AppHost.phoneReady();
        shadowOf(AppHost.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity screen = AppHost.launch();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.string_location_help_text),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        help.dismiss();

        bluetooth(BluetoothAdapter.STATE_OFF);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        bluetooth(BluetoothAdapter.STATE_ON);
        assertFalse(prompt.isShowing());

        bluetooth(BluetoothAdapter.STATE_OFF);
        clickPrompt(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        bluetooth(BluetoothAdapter.STATE_ON);
        bluetooth(BluetoothAdapter.STATE_OFF);
        clickPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppHost.next() instanceof MainHomeActivity);
        assertTrue(screen.isFinishing());
    }

    private static void tap(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.lv_device);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Waits (bounded) until the connect thread has opened a GATT to mac. */
    private void waitForGatt(String mac) {
        for (int i = 0; i < 500 && shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().isEmpty(); i++) {
            pause(10);
        }
    }

    private static void clickPrompt(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The phone turns Bluetooth off or on and says so. */
    private static void bluetooth(int state) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    /** A finger pulls the device list down from its top and lets go. */
    private static void pull(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View list = screen.findViewById(R.id.pull_refresh_scrollview);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 130},
                {MotionEvent.ACTION_MOVE, 160}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 500, step[1], 0));
        }
    }

    private BluetoothAdapter.LeScanCallback scanCallback(BluetoothAdapter.LeScanCallback old) {
        for (int i = 0; i < 500; i++) {
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                if (callback != old) {
                    return callback;
                }
            }
            pause(10);
        }
        throw new AssertionError("no scan started");
    }

    private BluetoothDevice shoe(String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** The names the list shows, once they equal expected or after about 8 s. */
    private String waitForList(Activity screen, String expected) {
        ListView list = screen.findViewById(R.id.lv_device);
        String shown = null;
        for (int i = 0; i < 800 && !expected.equals(shown); i++) {
            pause(10);
            ShadowLooper.idleMainLooper();
            List<String> names = new ArrayList<>();
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                names.add(((DeviceEntity) list.getAdapter().getItem(p)).getName());
            }
            shown = names.toString();
        }
        return shown;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
