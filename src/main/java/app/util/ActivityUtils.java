package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * User settings kept in SharedPreferences. Methods without a Context use the application.
 */
public class ActivityUtils {
    private static final String PREFS_NAME = "settings";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(CorApp.getApp());
    }

    /**
     * 0 Chinese, 1 English, 2 Portuguese, 3 French, 4 German. -1 until one is chosen, so CorApp
     * picks one from the system language on the first start.
     */
    public static int getLanguageIndex() {
        return prefs().getInt("language", -1);
    }

    public static void setLanguageIndex(int index) {
        prefs().edit().putInt("language", index).apply();
    }

    /**
     * The devices saved as a JSON array of DeviceEntity.toJson objects; empty when none.
     */
    public static ArrayList<DeviceEntity> getSavedDevices(Context ctx) {
        ArrayList<DeviceEntity> devices = new ArrayList<>();
        String json = prefs(ctx).getString("devices", null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    devices.add(DeviceEntity.fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return devices;
    }

    /**
     * A null list clears the saved devices.
     */
    public static void saveDevices(Context ctx, ArrayList<DeviceEntity> devices) {
        if (devices == null) {
            prefs(ctx).edit().remove("devices").apply();
            return;
        }
        JSONArray array = new JSONArray();
        for (DeviceEntity device : devices) {
            array.put(device.toJson());
        }
        prefs(ctx).edit().putString("devices", array.toString()).apply();
    }

    public static boolean isCallRemindEnabled(Context ctx) {
        return prefs(ctx).getBoolean("call", false);
    }

    public static void setCallEnabled(Context ctx, boolean enabled) {
        prefs(ctx).edit().putBoolean("call", enabled).apply();
    }

    /**
     * Whether music drives the lights. Nothing sets it, so it stays on.
     */
    public static boolean isMusicModeEnabled() {
        return prefs().getBoolean("music_mode", true);
    }

    public static String getShakeMode() {
        return prefs().getString("shake_mode", "com.quavidex.btsmartlight.shake.none");
    }

    public static void setShakeMode(String mode) {
        prefs().edit().putString("shake_mode", mode).apply();
    }

    public static boolean isOpenEnabled(Context ctx) {
        return prefs(ctx).getBoolean("open", false);
    }

    public static void setOpenEnabled(Context ctx, boolean enabled) {
        prefs(ctx).edit().putBoolean("open", enabled).apply();
    }

    public static boolean isCloseEnabled(Context ctx) {
        return prefs(ctx).getBoolean("close", false);
    }

    public static void setCloseEnabled(Context ctx, boolean enabled) {
        prefs(ctx).edit().putBoolean("close", enabled).apply();
    }

    public static boolean isSpeedEnabled() {
        return prefs().getBoolean("speed", false);
    }

    public static void setSpeedEnabled(boolean enabled) {
        prefs().edit().putBoolean("speed", enabled).apply();
    }

    public static void setDeviceEnabled(String mac, boolean enabled) {
        prefs().edit().putBoolean("device_" + mac, enabled).apply();
    }

    /**
     * True while the activity is neither finishing nor destroyed.
     */
    public static boolean isRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The message is handled on the handler's thread either way, so it is sent directly.
     */
    public static boolean useBackgroundThread(Context ctx) {
        return false;
    }
}
