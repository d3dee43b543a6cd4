/*
 * Drives the connect screen through the app's launch path in Robolectric, feeding advertisements
 * into the LE scan callback the app registered with the shadow Bluetooth adapter and reading back
 * the names the device list shows. Tests that report devices first fetch the scan callback with
 * scanCallback, because the app registers it from its scan thread. They then use waitForList to
 * wait until the list matches. AppHost launches the app, clicks, answers a GATT link and builds
 * the next started activity. The pull helper fakes a drag on the list after laying out the window
 * by hand.
 */
package com.quavidex.btsmart.ledshoes.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.ActivityUtils;
import java.util.ArrayList;
import java.util.List;

/** The connect screen run from the app's start, with Robolectric's Bluetooth shadows as the shoes. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreenTest {

    /**
     * The default adapter shared by the test and the app; its shadow exposes the registered LE
     * scan callbacks and each remote device's GATT links.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Three advertisements go in and only the two named ones come out, ordered by name, so LED-L
     * comes before LED-R although it arrived last.
     */
    @Test
    public void scanListsNamedShoesSortedAndRescansOnPull() {
        Connect2DeviceActivity screen = (Connect2DeviceActivity) AppHost.launchWith();
        // With null, any registered callback qualifies, which here is the scan the screen starts
        // on launch.
        BluetoothAdapter.LeScanCallback scan = scanCallback(null);
        scan.onLeScan(AppHost.shoe("11:00:00:00:00:02", "LED-R"), -50, new byte[0]);
        // A device with a null name; the expected list shows it is not listed.
        scan.onLeScan(AppHost.shoe("11:00:00:00:00:03", null), -50, new byte[0]);
        scan.onLeScan(AppHost.shoe("11:00:00:00:00:01", "LED-L"), -60, new byte[0]);
        // waitForList returns the names even when its wait runs out, so a mismatch fails here with
        // the actual list in the message.
        assertEquals("[LED-L, LED-R]", waitForList(screen, "[LED-L, LED-R]"));

        // A pull rescans and drops the cache; the next 3 s refresh lists only what is seen again.
        pull(screen);
        // Passing the old callback makes scanCallback wait for the scan started by the pull rather
        // than return the earlier one.
        scanCallback(scan).onLeScan(AppHost.shoe("11:00:00:00:00:04", "LED-A"), -40, new byte[0]);
        // LED-L and LED-R are not reported again, so a list holding only LED-A shows the cache was
        // dropped.
        assertEquals("[LED-A]", waitForList(screen, "[LED-A]"));
    }

    /**
     * Connects the first listed shoe, expects the main screen with that shoe saved, then reopens
     * the connect screen from settings to stop and forget it.
     */
    @Test
    public void selectedShoeConnectsIsSavedAndStopConnectForgetsIt() {
        Connect2DeviceActivity screen = (Connect2DeviceActivity) AppHost.launchWith();
        BluetoothAdapter.LeScanCallback scan = scanCallback(null);
        scan.onLeScan(AppHost.shoe("11:00:00:00:00:01", "LED-L"), -60, new byte[0]);
        scan.onLeScan(AppHost.shoe("11:00:00:00:00:02", "LED-R"), -60, new byte[0]);
        waitForList(screen, "[LED-L, LED-R]");
        // Position 0 is LED-L because the list is sorted by name.
        AppHost.item((ListView) screen.findViewById(R.id.lv_device), 0);
        AppHost.click(screen.findViewById(R.id.btn_connect_device));
        // Waits until the app has opened a GATT link for LED-L's address before the shoe answers.
        AppHost.await(() -> !shadowOf(adapter.getRemoteDevice("11:00:00:00:00:01")).getBluetoothGatts().isEmpty());
        AppHost.answer("11:00:00:00:00:01");
        // Waits until the app has queued an activity start, which AppHost.next then builds.
        AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        Activity main = AppHost.next();
        assertTrue(String.valueOf(main), main instanceof MainHomeActivity);
        assertEquals("11:00:00:00:00:01", ActivityUtils.getSavedDevices(main).get(0).getMac());

        // Settings opens the connect screen to scan; the connected shoe is listed, selecting it
        // turns the button to stop, which disconnects and forgets it.
        AppHost.tab(main, R.id.main_bottombar_container, 3);
        AppHost.click(main.findViewById(R.id.tv_status));
        // The status tap starts a new connect screen, which replaces the first one in this
        // variable.
        screen = (Connect2DeviceActivity) AppHost.next();
        // No advertisement is reported here, so LED-L appearing comes from its being connected.
        waitForList(screen, "[LED-L]");
        // Kept so the final check can wait for a scan other than this one.
        BluetoothAdapter.LeScanCallback running = scanCallback(null);
        AppHost.item((ListView) screen.findViewById(R.id.lv_device), 0);
        Button button = screen.findViewById(R.id.btn_connect_device);
        // Selecting a connected shoe relabels the button with the stop-connect string.
        assertEquals(screen.getString(R.string.stop_connect), button.getText().toString());
        AppHost.click(button);
        assertEquals(0, BleConnector.getInstance().getConnectedCount());
        // Stopping also empties the saved list that the main screen reads.
        assertTrue(ActivityUtils.getSavedDevices(main).isEmpty());
        // The wait is for a callback other than running, so the test fails with "no scan started"
        // unless stopping starts a fresh scan.
        scanCallback(running);
    }

    /**
     * Airplane mode is set before launch so the LE scan start fails; the failure toast and a
     * hidden loading spinner are expected.
     */
    @Test
    public void failedScanShowsToastAndStops() {
        AppHost.phoneReady();
        // In flight mode the system refuses the LE scan although Bluetooth is on.
        Settings.Global.putInt(AppHost.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Activity screen = AppHost.launch();
        String failed = screen.getString(R.string.toast_sys_scanble_failed);
        // Waits for the failure toast, since the scan does not run on the test thread; if it never
        // comes, the next assertion shows the last toast instead.
        AppHost.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // GONE rather than INVISIBLE, so the spinner takes no space once scanning has stopped.
        assertEquals(View.GONE, screen.findViewById(R.id.iv_scan_loading).getVisibility());
    }

    /**
     * With GPS off, launch shows the location help. The Bluetooth-off prompt then ends in one of
     * three ways: it closes when Bluetooth returns, its positive button asks the system to enable
     * Bluetooth, and its negative button opens the main screen and finishes this one.
     */
    @Test
    public void bluetoothOffPromptsAndLocationOffShowsHelp() {
        AppHost.phoneReady();
        shadowOf(AppHost.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity screen = AppHost.launch();
        // getLatestDialog gives only the last dialog shown, so the help dialog is read before any
        // Bluetooth prompt appears.
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.string_location_help_text),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        help.dismiss();

        AppHost.bluetooth(BluetoothAdapter.STATE_OFF);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Bluetooth coming back on closes the prompt without any button press.
        AppHost.bluetooth(BluetoothAdapter.STATE_ON);
        assertFalse(prompt.isShowing());

        AppHost.bluetooth(BluetoothAdapter.STATE_OFF);
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button starts ACTION_REQUEST_ENABLE for a result from this screen.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // Turning Bluetooth on and off again raises a fresh prompt for the negative case.
        AppHost.bluetooth(BluetoothAdapter.STATE_ON);
        AppHost.bluetooth(BluetoothAdapter.STATE_OFF);
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(AppHost.next() instanceof MainHomeActivity);
        assertTrue(screen.isFinishing());
    }

    /** A finger pulls the device list down from its top and lets go. */
    private static void pull(Activity screen) {
        // Lays out the window at 1080 by 1920 so the list has bounds that the touch coordinates
        // below fall inside.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View list = screen.findViewById(R.id.pull_refresh_scrollview);
        long t = SystemClock.uptimeMillis();
        // The steps are down at y 100, moves to 130 and 160, a jump to 1500, then release there,
        // giving a 1400-pixel downward drag at x 500.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 130},
                {MotionEvent.ACTION_MOVE, 160}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}}) {
            // Every event shares down time and event time t; only the action and the y coordinate
            // change.
            AppHost.touch(list, MotionEvent.obtain(t, t, step[0], 500, step[1], 0));
        }
    }

    /** The LE scan the app started (other than old), once its scan thread has run. */
    private BluetoothAdapter.LeScanCallback scanCallback(BluetoothAdapter.LeScanCallback old) {
        // Waits until some registered callback differs from old; with old null, any callback
        // qualifies.
        AppHost.await(() -> shadowOf(adapter).getLeScanCallbacks().stream().anyMatch(c -> c != old));
        // If the wait ran out, no differing callback exists and this throws; if several exist, the
        // first one found is taken.
        return shadowOf(adapter).getLeScanCallbacks().stream().filter(c -> c != old).findFirst()
                .orElseThrow(() -> new AssertionError("no scan started"));
    }

    /** The names the list shows, once they equal expected or after about 8 s. */
    private static String waitForList(Activity screen, String expected) {
        // await returns whether or not the names matched, and the caller compares the returned
        // string itself.
        AppHost.await(() -> expected.equals(names(screen)));
        return names(screen);
    }

    /**
     * Casts each adapter item to DeviceEntity and formats their names in list order with
     * List.toString, for example "[LED-L, LED-R]"; an empty list gives "[]".
     */
    private static String names(Activity screen) {
        ListView list = screen.findViewById(R.id.lv_device);
        List<String> names = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            names.add(((DeviceEntity) list.getAdapter().getItem(p)).getName());
        }
        return names.toString();
    }
}
