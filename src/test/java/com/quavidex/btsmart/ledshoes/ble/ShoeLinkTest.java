/*
 * Tests BleConnector through the running app. It covers links opening and closing, the byte frames
 * each command writes, the events its observers receive, scan-list merging and ordering, and the
 * device list's selection limits. The connected helper launches with the given addresses and has
 * each shoe answer, returning their shadows in argument order. Tests then compare each shoe's
 * latest written bytes. BleConnector is read as a singleton after each test's own launch, so its
 * state comes from that launch.
 */
package com.quavidex.btsmart.ledshoes.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;

import com.quavidex.btsmart.ledshoes.AppHost;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.activities.ConnectDialogActivity;
import com.quavidex.btsmart.ledshoes.adapter.DiscoverBleDeviceAdapter;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.entity.DeviceInfo;
import com.quavidex.btsmart.ledshoes.entity.ObserverEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import app.util.ActivityUtils;
import app.util.LocalDataStore;

/** BleConnector and its shoes, from the app's start, with ShadowBluetoothGatt playing each shoe. */
@RunWith(RobolectricTestRunner.class)
public class ShoeLinkTest {

    private static final String LEFT = "11:22:33:44:55:01";
    private static final String RIGHT = "11:22:33:44:55:02";

    /** As AppHost.launchWith, with each shoe answering. */
    private static List<ShadowBluetoothGatt> connected(String... macs) {
        // Launching first lets the app open a link for each address; answering then completes them
        // in argument order.
        AppHost.launchWith(macs);
        List<ShadowBluetoothGatt> shoes = new ArrayList<>();
        for (String mac : macs) {
            shoes.add(AppHost.answer(mac));
        }
        return shoes;
    }

    /**
     * Opening the side dialog for a connected shoe writes F1 01 01 01 to it during setup. Choosing
     * the right side and confirming returns RESULT_OK with the same address marked RIGHT_SHOE.
     */
    @Test
    public void sideDialogSendsItsDefaultAndReturnsTheChoice() {
        ShadowBluetoothGatt shoe = connected(LEFT).get(0);
        Intent open = new Intent(AppHost.app(), ConnectDialogActivity.class)
                .putExtra("DeviceEntity", new DeviceEntity("LED", LEFT));
        Activity dialog = Robolectric.buildActivity(ConnectDialogActivity.class, open).setup().get();
        assertArrayEquals(new byte[]{(byte) 0xF1, 1, 1, 1}, shoe.getLatestWrittenBytes());

        AppHost.click(dialog.findViewById(R.id.right_food));
        AppHost.click(dialog.findViewById(R.id.btn_sure));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        DeviceEntity chosen = shadowOf(dialog).getResultIntent().getParcelableExtra("DeviceEntity");
        assertEquals(LEFT, chosen.getMac());
        assertEquals(DeviceEntity.RIGHT_SHOE, chosen.getWhichShoe());
    }

    /**
     * setRgb returns 1 both before the shoe answers and after it disconnects. While it is
     * connected, setSwitchFlags reaches it.
     */
    @Test
    public void commandsReachAConnectedShoeUntilItDisconnects() {
        AppHost.launchWith(LEFT);
        BleConnector connector = BleConnector.getInstance();
        // The link is opening but its services are not discovered yet: no channel to write to.
        assertEquals(1, connector.getMessageType().setRgb(LEFT, (byte) 1, (byte) 2, (byte) 3, (byte) 0));
        ShadowBluetoothGatt shoe = AppHost.answer(LEFT);
        connector.setSwitchFlags(true, false);
        // The two flags become the second and third bytes in order, true as 1 and false as 0; the
        // (false, true) call in the command test gives 00 01.
        assertArrayEquals(new byte[]{(byte) 0xFA, 1, 0}, shoe.getLatestWrittenBytes());

        shoe.notifyDisconnection(LEFT);
        // The disconnection is handled on the main looper, so that looper must run before the
        // count drops.
        ShadowLooper.idleMainLooper();
        assertEquals(0, connector.getConnectedCount());
        // The same result as before the shoe answered, once the link is gone.
        assertEquals(1, connector.getMessageType().setRgb(LEFT, (byte) 1, (byte) 2, (byte) 3, (byte) 0));
    }

    /**
     * The observer sorts CONNECT_STATUS payloads from all other events. A status broadcast sent
     * from outside is ignored. The real connection reports state 2, stores the device with
     * brightness "255" and sets a device_ flag. Turning Bluetooth off sends one status and one
     * other event.
     */
    @Test
    public void connectionReportsReachObserversAndStoreTheShoe() {
        final List<DeviceEntity> states = new ArrayList<>();
        final List<Object> lists = new ArrayList<>();
        AppHost.launchWith(LEFT);
        Observer observer = (o, arg) -> {
            ObserverEntity event = (ObserverEntity) arg;
            // BleEvent.of maps the integer eventType back to the enum.
            if (BleConnector.BleEvent.of(event.eventType) == BleConnector.BleEvent.CONNECT_STATUS) {
                states.add((DeviceEntity) event.payload);
            } else {
                lists.add(event.payload);
            }
        };
        BleConnector.getInstance().addObserver(observer);
        // The same status sent by another app changes nothing.
        AppHost.app().sendBroadcast(new Intent("ACTION_DEVICE_CONNECT_STATUS")
                .putExtra("EXTRA_DEVICE_CONNECT_STATUS_ADDRESS", LEFT).putExtra("EXTRA_DEVICE_CONNECT_STATUS", 2));
        ShadowLooper.idleMainLooper();
        // No stored entry proves the broadcast was ignored, because a real connection does store
        // one.
        assertNull(LocalDataStore.getDevice(LEFT));

        AppHost.answer(LEFT);
        // Only the most recent status is checked, whatever arrived before it.
        assertEquals(LEFT, states.get(states.size() - 1).getMac());
        assertEquals(2, states.get(states.size() - 1).getState());
        DeviceInfo stored = LocalDataStore.getDevice(LEFT);
        assertNotNull(stored);
        assertEquals("255", stored.getBright());
        // The flag key is "device_" plus the address in the "settings" preferences; false is read
        // when the key is absent.
        assertTrue(AppHost.app().getSharedPreferences("settings", 0).getBoolean("device_" + LEFT, false));

        // Cleared so only the events caused by Bluetooth going off are counted.
        states.clear();
        lists.clear();
        AppHost.bluetooth(BluetoothAdapter.STATE_OFF);
        assertEquals(LEFT, states.get(0).getMac());
        assertEquals(1, lists.size());
    }

    /**
     * Connects both shoes and, after each command, checks that both got the same latest frame.
     * applyRgb scales each channel by the percentage: FF at 50 gives 7F and 80 gives 40.
     * applyRgbOrScale keeps the colour and writes F3 with 40 as the last byte.
     */
    @Test
    public void eachCommandSendsItsBytesToEveryConnectedShoe() {
        List<ShadowBluetoothGatt> shoes = connected(LEFT, RIGHT);
        BleConnector c = BleConnector.getInstance();
        // Lower-case hex is accepted: "ff" becomes 0xFF.
        c.sendRgb("ff", "80", "00");
        sent(shoes, 0xF2, 0xFF, 0x80, 0, 0);
        c.applyRgb("FF8000", 50);
        sent(shoes, 0xF2, 0x7F, 0x40, 0, 0);
        c.applyRgbOrScale("FF8000", 40);
        sent(shoes, 0xF3, 0xFF, 0x80, 0, 40);
        c.setRgbAndPosition("01", "02", "03", 1f, 2f, "010203");
        sent(shoes, 0xF2, 1, 2, 3, 0);
        // readRgb returns the string last given to setRgbAndPosition.
        assertEquals("010203", c.readRgb());
        c.setMode(0, (byte) 5);
        // Mode 0 gives 80 01 and mode 11 gives FE 02, each followed by the given byte.
        sent(shoes, 0xF1, 0x80, 1, 5);
        c.setMode(11, (byte) 5);
        sent(shoes, 0xF1, 0xFE, 2, 5);
        // sendLastCommand repeats the last setMode frame with only its final byte replaced: 5
        // becomes 9.
        c.sendLastCommand((byte) 9);
        sent(shoes, 0xF1, 0xFE, 2, 9);
        c.setMode(3);
        // The one-argument setMode(3) writes 04 03 01, a different layout from the two-argument
        // form.
        sent(shoes, 0xF1, 4, 3, 1);
        c.setSwitchFlags(false, true);
        sent(shoes, 0xFA, 0, 1);
        String code = c.getDefaultCode();
        // The default code is split into its first three hex pairs and passed back in; the
        // expected frame is FE 01 00 followed by 40.
        c.sendCommand(code.substring(0, 2), code.substring(2, 4), code.substring(4, 6), 40);
        sent(shoes, 0xFE, 1, 0, 40);
        c.setMusicMode(true);
        sent(shoes, 0xF9, 1);
        c.setCurrentMode(2);
        sent(shoes, 0xF7, 2);
        c.stopCallAlert();
        // stopCallAlert writes three zero bytes.
        sent(shoes, 0, 0, 0);
        c.setWhite(100, (byte) 1);
        sent(shoes, 0xF4, 100, 2, 1);
        c.getMessageType().writeMode(RIGHT, (byte) 3);
        // writeMode addresses one shoe, so only RIGHT's shadow is checked for F7 03.
        assertArrayEquals(new byte[]{(byte) 0xF7, 3}, shoes.get(1).getLatestWrittenBytes());
    }

    /**
     * Each int is narrowed to a byte, so 0xFF becomes -1. The helper then requires every shoe's
     * latest written frame to equal that array; earlier writes are not compared.
     */
    private static void sent(List<ShadowBluetoothGatt> shoes, int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        for (ShadowBluetoothGatt shoe : shoes) {
            assertArrayEquals(bytes, shoe.getLatestWrittenBytes());
        }
    }

    /**
     * Four advertisements are reported: one repeats an address with a stronger signal and one is
     * the connected shoe. After a forced refresh there are three entries. The connected shoe comes
     * first, then the others by name ignoring case, since "a-shoe" precedes "B-shoe" although 'B'
     * sorts before 'a' in ASCII.
     */
    @Test
    public void scanMergesRepeatsSortsByNameAndListsConnectedShoesFirst() {
        connected(LEFT);
        final List<DeviceEntity> shown = new ArrayList<>();
        final List<Integer> sizes = new ArrayList<>();
        BleConnector c = BleConnector.getInstance();
        c.addObserver((o, arg) -> {
            ObserverEntity event = (ObserverEntity) arg;
            if (BleConnector.BleEvent.of(event.eventType) == BleConnector.BleEvent.SCAN_RESULT) {
                shown.clear();
                // Each SCAN_RESULT replaces shown with the published list, and its size is
                // recorded so separate deliveries can be counted.
                shown.addAll((List<DeviceEntity>) event.payload);
                sizes.add(shown.size());
            }
        });
        c.startScan(false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits until startScan's callback is registered before fetching the single one.
        AppHost.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(AppHost.shoe("AA:00:00:00:00:01", "B-shoe"), -70, new byte[0]);
        scan.onLeScan(AppHost.shoe("AA:00:00:00:00:02", "a-shoe"), -60, new byte[0]);
        scan.onLeScan(AppHost.shoe("AA:00:00:00:00:01", "B-shoe"), -40, new byte[0]);
        scan.onLeScan(AppHost.shoe(LEFT, "LED"), -50, new byte[0]);
        // Publishes the merged results now instead of waiting for the timer; observers get them
        // once the main looper runs.
        c.refreshScanResults(false);
        ShadowLooper.idleMainLooper();
        assertEquals(3, shown.size());
        assertEquals(LEFT, shown.get(0).getMac());
        assertEquals("a-shoe", shown.get(1).getName());
        assertEquals("B-shoe", shown.get(2).getName());
        // The repeat's -40 reading replaced the earlier -70 for the same address.
        assertEquals(-40, shown.get(2).getMesh());

        // The timer's next refresh can come before the main thread delivers this flush: each
        // list arrives as it was published. (The timer itself stops, so only these two run.)
        c.stopScan(false);
        sizes.clear();
        c.refreshScanResults(true);
        c.refreshScanResults(false);
        ShadowLooper.idleMainLooper();
        // Two separate lists of 3 and then 1 entries reach observers, each keeping the contents it
        // was published with.
        assertEquals(List.of(3, 1), sizes);
    }

    /**
     * RIGHT is marked pending, so when it answers its link is closed and it is not counted. A
     * later connectDevice does count it. Reading the saved devices leaves the count unchanged.
     * When LEFT disconnects, RIGHT becomes the first connected address.
     */
    @Test
    public void connectStatesAndPendingMarks() {
        AppHost.launchWith(LEFT, RIGHT);
        BleConnector c = BleConnector.getInstance();
        c.markPending(RIGHT);
        AppHost.answer(LEFT);
        ShadowBluetoothGatt right = AppHost.answer(RIGHT);
        assertEquals(1, c.getConnectedCount());
        // The pending shoe's link is closed although it answered.
        assertTrue(right.isClosed());

        c.connectDevice(RIGHT);
        AppHost.answer(RIGHT);
        assertEquals(2, c.getConnectedCount());
        assertEquals(2, c.countConnected());
        assertEquals(4, c.getSavedDevices().get(0).getState());
        // Repeated after getSavedDevices to show that reading that list leaves the count at 2.
        assertEquals(2, c.countConnected());

        // LEFT's shadow is obtained through answer and then reports the disconnection.
        AppHost.answer(LEFT).notifyDisconnection(LEFT);
        ShadowLooper.idleMainLooper();
        assertEquals(RIGHT, c.getFirstConnectedAddress());
        assertEquals(1, c.countConnected());
    }

    /**
     * The list is built on the launched activity. With no shoe connected, the selection keeps the
     * latest two devices. With one connected, it holds one, and a device marked connected-before
     * takes that slot. With both connected, selecting adds nothing. Filtering with "a;b" leaves
     * two rows.
     */
    @Test
    public void selectionHoldsAtMostTwoShoesWithTheConnectedOnes() {
        DiscoverBleDeviceAdapter list = new DiscoverBleDeviceAdapter(AppHost.launchWith(LEFT, RIGHT));
        DeviceEntity a = new DeviceEntity("A", "AA:00:00:00:00:01");
        DeviceEntity b = new DeviceEntity("B", "AA:00:00:00:00:02");
        DeviceEntity c = new DeviceEntity("C", "AA:00:00:00:00:03");
        DeviceEntity before = new DeviceEntity("D", "AA:00:00:00:00:04");
        before.markConnectedBefore();
        list.setDevices(new ArrayList<>(List.of(a, b, c, before)));
        list.selectDevice(a);
        list.selectDevice(b);
        list.selectDevice(c);
        // Selecting a third device dropped the first one.
        assertEquals(List.of(b, c), list.getSelectedDevices());
        assertEquals(0, list.getSelectionState());

        AppHost.answer(LEFT);
        list.clearSelected();
        list.selectDevice(a);
        list.selectDevice(b);
        // With one shoe connected, only one device fits, so b replaced a.
        assertEquals(List.of(b), list.getSelectedDevices());
        list.selectDevice(before);
        assertEquals(List.of(before), list.getSelectedDevices());
        assertEquals(1, list.getSelectionState());

        AppHost.answer(RIGHT);
        list.selectDevice(a);
        // Both shoes are connected, so selecting a leaves the selection as it was.
        assertEquals(List.of(before), list.getSelectedDevices());

        list.getFilter().filter("a;b");
        // Android's Filter works off the calling thread, so the test waits for the count to
        // change.
        AppHost.await(() -> list.getCount() == 2);
        assertEquals(2, list.getCount());
    }

    /**
     * Saves a shoe and launches, then reports every bound service connection as disconnected.
     * clearAll must still empty the saved list.
     */
    @Test
    public void clearAllForgetsTheShoesOnceTheServiceIsGone() {
        ActivityUtils.saveDevices(AppHost.app(), new ArrayList<>(List.of(new DeviceEntity("LED", LEFT))));
        AppHost.phoneReady();
        for (ServiceConnection link : shadowOf(AppHost.app()).getBoundServiceConnections()) {
            // Each bound connection gets the callback with a null component name.
            link.onServiceDisconnected(null);
        }
        BleConnector.getInstance().clearAll();
        assertTrue(ActivityUtils.getSavedDevices(AppHost.app()).isEmpty());
    }
}
