package com.quavidex.btsmart.ledshoes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.activities.SplashActivity;
import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.ble.BleMessageType;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.widget.TitleBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.ActivityUtils;
import db.DatabaseHelper;

/**
 * The phone's part, which Android does and Robolectric leaves to its caller: Bluetooth and
 * location on, the launcher starting the splash, the user granting what it asks, and each screen
 * the app starts being created. In-process services are created when bound
 * (robolectric.bindRealServices, set in the pom).
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Bluetooth and location on, on a freshly started app: Robolectric makes a new Application for
     * each test but keeps the statics, so singletons left by an earlier test's app are dropped (its
     * scan stopped) and BleConnector is bound to this one, as CorApp.onCreate does.
     */
    public static void phoneReady() {
        try {
            Field connector = BleConnector.class.getDeclaredField("instance");
            Field context = BleConnector.class.getDeclaredField("context");
            connector.setAccessible(true);
            context.setAccessible(true);
            BleConnector old = (BleConnector) connector.get(null);
            if (old != null && context.get(old) != app()) {
                old.stopScan(true);
                connector.set(null, null);
                Field database = DatabaseHelper.class.getDeclaredField("instance");
                database.setAccessible(true);
                database.set(null, null);
                BleConnector.init(app());
            }
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();
    }

    /** As a past connect would: the shoes at macs saved; then phoneReady() and launch(). */
    public static Activity launchWith(String... macs) {
        ArrayList<DeviceEntity> saved = new ArrayList<>();
        for (String mac : macs) {
            saved.add(new DeviceEntity("LED", mac));
        }
        ActivityUtils.saveDevices(app(), saved);
        phoneReady();
        return launch();
    }

    /**
     * Starts the splash as the launcher does, grants the permissions it asks for, waits out the
     * splash delay and returns the screen it opens.
     */
    public static Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return next();
    }

    /** Creates and shows the activity the app started last, or returns null when it started none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays the shoe at mac once the app has opened its GATT: it offers the shoe's services and
     * answers the connection. Returns the GATT's shadow, which reads back the bytes written.
     */
    public static ShadowBluetoothGatt answer(String mac) {
        ShadowBluetoothGatt shoe = latest(mac);
        BluetoothGattService lights = new BluetoothGattService(BleMessageType.UUID_SERVICE_DEFAULT,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{BleMessageType.UUID_CHARACTERISTIC_DEFAULT_1, BleMessageType.UUID_CHARACTERISTIC_DEFAULT_2,
                BleMessageType.UUID_CHARACTERISTIC_DEFAULT_3, BleMessageType.UUID_CHARACTERISTIC_DEFAULT_4,
                BleMessageType.UUID_CHARACTERISTIC_MUSIC_FADE}) {
            lights.addCharacteristic(new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shoe.addDiscoverableService(lights);
        shoe.notifyConnection(mac);
        ShadowLooper.idleMainLooper();
        return shoe;
    }

    /** Every frame the app writes from now on to the GATT it opened last to mac, as hex; call before answer(mac). */
    public static List<String> frames(String mac) {
        final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
        ShadowBluetoothGatt shoe = latest(mac);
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
        return frames;
    }

    private static ShadowBluetoothGatt latest(String mac) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        return shadowOf(gatts.get(gatts.size() - 1));
    }

    /** Fails unless a user could see view: it and every parent visible, in a window on screen. */
    public static void shown(View view) {
        if (!view.isShown()) {
            throw new AssertionError("not shown: " + view);
        }
    }

    /** A tap on a shown view: runs what it posts, as ButterKnife takes the next click only after that. */
    public static void click(View view) {
        shown(view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger on a shown view: each of events in turn. */
    public static void touch(View view, MotionEvent... events) {
        shown(view);
        for (MotionEvent event : events) {
            view.dispatchTouchEvent(event);
        }
    }

    /** Taps the tab at position of the CommonTabLayout tabsId on screen. */
    public static void tab(Activity screen, int tabsId, int position) {
        click(((ViewGroup) ((ViewGroup) screen.findViewById(tabsId)).getChildAt(0)).getChildAt(position));
    }

    /** Taps the item at position of a list or grid. */
    public static void item(AdapterView<?> list, int position) {
        shown(list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The title bar's action (the microphone on the music tab), or null. */
    public static View action(View view) {
        if (view.getTag() instanceof TitleBar.TitleBarAction) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = action(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The bar's title as it reads on screen once laid out: its lines joined by "\n". Fails if a
     * line is wider than the title view, which would cut it.
     */
    public static String title(TitleBar bar) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getChildAt(0);
        Layout layout = title.getLayout();
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = layout.getText().subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString().trim();
            if (title.getPaint().measureText(line) > title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight()) {
                throw new AssertionError("cut: " + layout.getText());
            }
            lines.append(i > 0 ? "\n" : "").append(line);
        }
        return lines.toString();
    }

    /** Every text shown under view, each followed by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The phone's call state becomes state (TelephonyManager.CALL_STATE_*) and it broadcasts so, as the phone does. */
    public static void phone(int state) {
        String[] extras = {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING,
                TelephonyManager.EXTRA_STATE_OFFHOOK};
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extras[state])
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The phone turns Bluetooth on or off (BluetoothAdapter.STATE_ON/OFF) and broadcasts so. */
    public static void bluetooth(int state) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    /** The remote device at mac, advertising name. */
    public static BluetoothDevice shoe(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** Waits (up to about 8 s) for a real background thread to make done true, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
