/*
 * Application subclass that, on start, keeps itself in a static field, listens for local device
 * connect-status broadcasts, starts a shake detector, initializes BleConnector and applies the
 * stored language. A shake while this app's task is on top broadcasts a random or seven action for
 * the current shake mode, plays a sound and pauses detection for 1500 ms. Connect-status
 * broadcasts add a DeviceInfo to the synchronized connectedDevices map or remove it, then
 * broadcast a device-list update. A DeviceInfo with defaults is created and stored first if the
 * address is unknown. Activities can register in activityStack so finishAllActivities can close
 * them together.
 */
package com.quavidex.btsmart.ledshoes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import analytics.AnalyticsManager;
import app.util.ActionNames;
import app.util.ActivityUtils;
import app.util.ConvertUtils;
import app.util.LocalDataStore;
import app.util.Logger;
import app.util.ShakeDetector;

import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CorApp extends Application {
    private static final String TAG = "CorApp";
    public static boolean ledEnabled = true;

    private static final Locale portugueseLocale = new Locale("PT","pt","");

    private ArrayList<Activity> activityStack;
    private static CorApp instance = null;

    public static boolean notifyEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getApp returns this object, not null, to code run by the steps below.
        instance = this;
        registerStatusReceiver();
        initShakeDetector();
        // addActivity and removeActivity skip their work while this list is null.
        activityStack = new ArrayList<>();
        BleConnector.init(this);
        applyLanguage();
        // Analytics is set up only when Logger reports itself enabled.
        if (Logger.isEnabled()) {
            AnalyticsManager.getInstance().init(this);
        }
    }

    /**
     * Index 0 picks Chinese, indexes 1 to 4 pick English, Portuguese, France and Germany. Any other
     * index is replaced by one matched from the system language suffix, or by 0 if none matches.
     */
    private void applyLanguage() {
        // Read from the system default before any setLocale call in this method changes the
        // resources.
        String lang = Locale.getDefault().getLanguage();
        if(ActivityUtils.getLanguageIndex() != 0) {

            if (ActivityUtils.getLanguageIndex() == 1) {
                setLocale(Locale.ENGLISH);
            } else if (ActivityUtils.getLanguageIndex() == 2) {
                setLocale(portugueseLocale);
            } else if (ActivityUtils.getLanguageIndex() == 3) {
                setLocale(Locale.FRANCE);
            } else if (ActivityUtils.getLanguageIndex() == 4) {
                setLocale(Locale.GERMANY);
            }
            else {
                // Example: a stored index of 7 with system language "fr" applies France and stores
                // 3. With "ja" it stores 0, and the check below then applies Chinese.
                if (lang.endsWith("en")) {
                    setLocale(Locale.ENGLISH);
                    ActivityUtils.setLanguageIndex(1);
                } else if (lang.endsWith("pt")){
                    setLocale(portugueseLocale);
                    ActivityUtils.setLanguageIndex(2);
                } else if (lang.endsWith("fr")){
                    setLocale(Locale.FRANCE);
                    ActivityUtils.setLanguageIndex(3);
                } else if (lang.endsWith("de")){
                    setLocale(Locale.GERMANY);
                    ActivityUtils.setLanguageIndex(4);
                }
                else {
                    ActivityUtils.setLanguageIndex(0);
                }
            }
        }
        // Reached both for a stored 0, which skips the block above, and for the fallback 0, so
        // both end in simplified Chinese.
        if (ActivityUtils.getLanguageIndex() == 0) {
            setLocale(Locale.SIMPLIFIED_CHINESE);
        }
    }

    /**
     * Mutates the Configuration returned by getResources and writes it back, so later resource
     * lookups through this app's Resources use the new locale.
     */
    private void setLocale(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    private void initShakeDetector() {
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setShakeListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // Read on every shake into the static field, so a mode changed elsewhere takes
                // effect on the next shake.
                shakeMode = ActivityUtils.getShakeMode();
                if (isAppInForeground(getApplicationContext())) {
                    // The "none" mode ignores the shake entirely: no broadcast, no sound, and the
                    // detector keeps running.
                    if (!shakeMode.equals("com.quavidex.btsmartlight.shake.none")) {
                        if (shakeMode.equals("com.quavidex.btsmartlight.shake.random")) {
                            Intent i = new Intent(ActionNames.ACTION_SHAKE_RANDOM);
                            sendBroadcast(i);
                        } else if (shakeMode.equals("com.quavidex.btsmartlight.shake.seven")) {
                            Intent i = new Intent(ActionNames.ACTION_SHAKE_SEVEN);
                            sendBroadcast(i);
                        }
                        // Any mode other than none plays the sound and pauses detection, even one
                        // that matched neither broadcast. The old player is released first because
                        // playShakeSound overwrites shakePlayer.
                        stopShakeSound();
                        // Stopped so that repeated shakes while the sound plays are ignored until
                        // the restart 1500 ms later.
                        shakeDetector.stop();
                        playShakeSound();
                        if(!shakeMode.equals("com.quavidex.btsmartlight.shake.none")){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shakeDetector.start();
                                }
                            }, 1500);
                        }

                    }
                }
            }
        });
        shakeDetector.start();
    }
    private MediaPlayer shakePlayer;
    private ShakeDetector shakeDetector = null;

    /**
     * Builds a fresh player from R.raw.shake on each call. If MediaPlayer.create returns null,
     * nothing plays and shakePlayer stays null.
     */
    public void playShakeSound() {
        shakePlayer = MediaPlayer.create(this, R.raw.shake);
        if (shakePlayer != null) {
            shakePlayer.setLooping(false);//设置不循环播放
            shakePlayer.start();
        }
    }

    public void stopShakeSound() {
        if (shakePlayer != null) {
            shakePlayer.stop();
            shakePlayer.release();
            // Cleared so a second call is a no-op and playShakeSound starts from a fresh player.
            shakePlayer=null;
        }
    }

    /**
     * Returns the object set in onCreate. Only when none exists does it construct a bare CorApp
     * that has not been through onCreate.
     */
    public static CorApp getInstance() {
        if (null == instance) {
            instance = new CorApp();
        }
        return instance;
    }

    /**
     * A repeated activity is moved to the end, so the list has no duplicates and is ordered by
     * last add; for example, adding A, B, then A again gives B, A.
     */
    public void addActivity(Activity activity) {
        if (activityStack != null) {
            if (activityStack.contains(activity)) {
                activityStack.remove(activity);
            }
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activityStack != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    /**
     * Calls finish on each entry without removing it; entries leave only through removeActivity.
     * It reads activityStack without a null check, so it needs onCreate to have run.
     */
    public void finishAllActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            activityStack.get(i).finish();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns null until onCreate has run; unlike getInstance, it never creates an object.
     */
    public static synchronized CorApp getApp() {
        return instance;
    }

    /**
     * Looks only at the single top task, if any, and compares its package with this app's package.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // With no task (no screen open) the app is not in front.
        if (runningTaskInfos.isEmpty()) return false;
        String packageName = runningTaskInfos.get(0).topActivity.getPackageName();
        return !TextUtils.isEmpty(packageName) && packageName.equals(this.getPackageName());
    }

    /**
     * Registered through LocalBroadcastManager, so it receives only local broadcasts with
     * ACTION_DEVICE_CONNECT_STATUS.
     */
    BroadcastReceiver connectStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DEVICE_CONNECT_STATUS")) {
                String address = intent.getStringExtra("EXTRA_DEVICE_CONNECT_STATUS_ADDRESS");
                // Missing status defaults to 4. Only 2 counts as connected; any other value, the
                // default included, removes the device.
                int status = intent.getIntExtra("EXTRA_DEVICE_CONNECT_STATUS", 4);
                if (status == 2) {
                    onDeviceConnected(address);
                } else {
                    onDeviceDisconnected(address);
                }
                //send broadcast to update device list
                sendBroadcast(new Intent("com.quavidex.btsmartlight.action.update.device"));
            }
        }
    };

    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DEVICE_CONNECT_STATUS");
        LocalBroadcastManager.getInstance(this).registerReceiver(connectStatusReceiver, intentFilter);
    }

    /**
     * An unknown address gets a new DeviceInfo built with two pixel values from 103 dp joined as
     * "x,y", which is inserted into LocalDataStore. Known or new, the device is then marked
     * enabled, set to brightness 255 and put in the connected map under its MAC.
     */
    private void onDeviceConnected(String address) {
        DeviceInfo d = LocalDataStore.getDevice(address);
        if(d == null){
            String x = "" + ConvertUtils.dpToPx(103.0F);
            String y = "" + ConvertUtils.dpToPx(103.0F);
            d = new DeviceInfo(address, 0, "BLE_LED", 0, 0, 0, x + "," + y,"FF","FFFFFF");
            LocalDataStore.insertDevice(d);
        }
        ActivityUtils.setDeviceEnabled(d.getMac(),true);
        LocalDataStore.setDeviceBright(d.getMac(),255);
        putDevice(d.getMac(),d);
    }

    private void onDeviceDisconnected(String address) {
        removeDevice(address);
    }

    /**
     * Keyed by device address; all access goes through the synchronized methods below.
     */
    private HashMap<String,DeviceInfo> connectedDevices = new HashMap<>();

    public static String shakeMode;
    /**
     * A second put for the same address replaces the earlier DeviceInfo; storeDevice does the
     * same.
     */
    public synchronized void putDevice(String address,DeviceInfo d){
        connectedDevices.put(address,d);
    }

    public synchronized void removeDevice(String address){
        connectedDevices.remove(address);
    }

    public synchronized void storeDevice(String address,DeviceInfo dev){
        connectedDevices.put(address,dev);
    }
}
