package com.quavidex.btsmart.ledshoes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.location.LocationManager;

import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.activities.SplashActivity;
import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.ble.BleMessageType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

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
     * each test but keeps the statics, so the singletons of the previous test's app are dropped
     * and BleConnector is bound to this one, as CorApp.onCreate does.
     */
    public static void phoneReady() {
        try {
            for (Class<?> type : new Class<?>[]{BleConnector.class, DatabaseHelper.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BleConnector.init(app());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();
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
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        ShadowBluetoothGatt shoe = shadowOf(gatts.get(gatts.size() - 1));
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
}
