/*
 * Hosts the main screen: a four-tab bottom bar whose selection swaps the music, light, mode and
 * setting fragments and tells the device manager the matching mode number, the tab position plus
 * one. initData builds the tabs, sets mode 1, shows the music fragment and registers a receiver
 * that turns phone-state broadcasts into call alerts on the device and color broadcasts into RGB
 * writes. switchFragment drives showFragment and then adjusts the title bar. Update notifications
 * are built by showUpdateNotification and reused by showUpdateDone, which needs the former to have
 * run first. A second back press within two seconds closes the screen.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import app.util.ActionNames;
import app.util.ActivityUtils;
import app.util.ToastUtils;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import butterknife.Bind;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.entity.ListItem;
import com.quavidex.btsmart.ledshoes.fragment.LightFragment;
import com.quavidex.btsmart.ledshoes.fragment.ModeFragment;
import com.quavidex.btsmart.ledshoes.fragment.MusicFragment;
import com.quavidex.btsmart.ledshoes.fragment.SettingFragment;
import com.quavidex.btsmart.ledshoes.widget.TitleBar;
import com.flyco.tablayout.CommonTabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class MainHomeActivity extends BaseHomeActivity {
    private static final String TAG = "MainHomeActivity";
    /**
     * Tab positions in bar order; they also index the arrays in initTabs, and position plus one is
     * the mode number sent to the device.
     */
    private static final int TAB_MUSIC = 0;
    private static final int TAB_LIGHT = 1;
    private static final int TAB_MODE = 2;
    private static final int TAB_SETTING = 3;
    @Bind(R.id.LL_back)
    LinearLayout mBack;
    @Bind(R.id.main_bottombar_container)
    CommonTabLayout mTabBottomLayout;
    private Fragment currentFragment;
    private MusicFragment musicFragment;
    private LightFragment lightFragment;
    private ModeFragment modeFragment;
    private SettingFragment settingFragment;
    private NotificationManager notificationManager;
    private RemoteViews notificationView;
    private Notification notification;
    /**
     * Static, so the playing flag is shared by every instance of this activity and outlives a
     * recreated one.
     */
    private static boolean playingFlag;
    private PhoneStatReceiver phoneStatReceiver;
    /**
     * Static flag marking that a ringing call was seen, so repeated RINGING broadcasts act once
     * and IDLE only stops an alert that a ring started.
     */
    private static boolean inCall = false;
    private static String incomingNumber = null;
    private String updateTag;
    private TitleBar.TitleBarAction titleBarAction;
    /**
     * Preset colors as six hex digits, two each for red, green and blue; the preset-color branch
     * picks one of the seven at random.
     */
    private String[] colorHexes = {"FFFF00", "Ff0000", "0000Ff", "00FF00", "00FFFF", "FF00Ff", "FF7a00"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initTabs();
        // Mode 1 matches the music tab (position 0 plus one), which is the first fragment shown.
        bleManager.setCurrentMode(1);
        switchFragment(MusicFragment.class);
        registerPhoneReceiver();
    }

    /**
     * 检测网络是否可用
     */
    public boolean isNetworkConnected() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo actNetInfo = conn.getActiveNetworkInfo();
        // False when there is no active network (null) or it is neither connected nor connecting.
        return !(null == actNetInfo || !actNetInfo.isConnectedOrConnecting());
    }

    /**
     * 显示更新通知
     */
    public void showUpdateNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Targets this activity by its full class name, so tapping the notification brings the app
        // up as a launcher would.
        intent.setComponent(new ComponentName(this.getPackageName(), activityClassName));
        PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, 0);
        notificationView = new RemoteViews(this.getPackageName(), R.layout.lay_update_notify);
        DecimalFormat df = new DecimalFormat("#.00");
        notification = new NotificationCompat.Builder
                (this).setSmallIcon(R.mipmap.logo).setTicker(getResources().getString(R.string.update_loading))
                .setWhen(System.currentTimeMillis()).setContent(notificationView).setContentIntent(pintent).build();
        // FLAG_NO_CLEAR keeps the notification from being removed by clearing; it is posted under
        // notificationId, and showUpdateDone later re-posts the same object under that id to
        // replace it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 显示更新完成后的效果
     */
    private void showUpdateDone() {
        // Relies on notificationManager, notificationView and notification created by
        // showUpdateNotification, which must run first; a tap now sends a broadcast with
        // notifyAction, the action InstallReceiver matches to cancel the notification.
        PendingIntent restartPintent = PendingIntent.getBroadcast(MainHomeActivity.this, 0, new Intent(notifyAction), 0);
        notificationView.setOnClickPendingIntent(R.id.lay_notify, restartPintent);
        // Swaps the progress bar for the done label in the same RemoteViews, then re-notifies with
        // the same id so the shown notification updates instead of a second one appearing.
        notificationView.setViewVisibility(R.id.lay_progressbar, View.INVISIBLE);
        notificationView.setViewVisibility(R.id.tv_ok, View.VISIBLE);
        notificationManager.notify(notificationId, notification);
    }

    ActionReceiver actionReceiver;
    private String notifyAction = "install";
    /**
     * Shared id for posting, updating and cancelling the update notification.
     */
    private final int notificationId = 2;

    /**
     * 注册电话接收器
     */
    private void registerPhoneReceiver() {
        phoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        // One receiver handles call state changes plus the two color actions, and onReceive tells
        // them apart by action; it is unregistered in onDestroy.
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(ActionNames.ACTION_RANDOM_COLOR);
        filter.addAction(ActionNames.ACTION_PRESET_COLOR);
        registerReceiver(phoneStatReceiver, filter);
    }

    private String activityClassName = "com.quavidex.btsmart.ledshoes.activities.MainHomeActivity";
    /**
     * Bound to the looper of the thread that constructs the activity; used to delay the call-alert
     * command by 300 ms.
     */
    private Handler handler = new Handler();

    public String getVersionName() {
        // Stays empty when the package lookup throws.
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was created.
        if (phoneStatReceiver != null) {
            unregisterReceiver(phoneStatReceiver);
        }
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    public class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Random color: each channel is two characters drawn from the sixteen hex digits, e.g.
            // picks 10 and 3 give "a3", and sendRgb gets the three pairs as strings.
            if (intent.getAction().equals(ActionNames.ACTION_RANDOM_COLOR)) {
                String[] strMixRGB = {"0", "1", "2", "3", "4", "5", "6",
                        "7", "8", "9", "a", "b", "c", "d", "e", "f"};
                Random random = new Random();
                String strRR = strMixRGB[random.nextInt(16)] + strMixRGB[random.nextInt(16)];
                String strGG = strMixRGB[random.nextInt(16)] + strMixRGB[random.nextInt(16)];
                String strBB = strMixRGB[random.nextInt(16)] + strMixRGB[random.nextInt(16)];
                bleManager.sendRgb(strRR, strGG, strBB);
            }
            if (intent.getAction().equals(ActionNames.ACTION_PRESET_COLOR)) {
                // nextInt(7) gives 0 to 6, one per entry of colorHexes; substrings 0-2, 2-4 and
                // 4-6 split it, e.g. "FF7a00" into "FF", "7a" and "00".
                int colorIndex = new Random().nextInt(7);
                Log.e(TAG,colorHexes[colorIndex]);
                String strColorRR = colorHexes[colorIndex].substring(0, 2);
                String strColorGG = colorHexes[colorIndex].substring(2, 4);
                String strColorBB = colorHexes[colorIndex].substring(4, 6);
                bleManager.sendRgb(strColorRR, strColorGG, strColorBB);
            }
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Reads the current state from TelephonyManager rather than from the broadcast's
                // extras.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Acts only on the first RINGING of a call; the incoming number is taken
                        // from the extra and only logged.
                        if (!inCall) {
                            inCall = true;
                            incomingNumber = intent.getStringExtra("incoming_number");
                            Log.i(TAG, "RINGING :" + incomingNumber);
                            if (ActivityUtils.isCallRemindEnabled(MainHomeActivity.this)) {
                                // When call reminders are enabled, sends mode 19 with value 1 to
                                // the device 300 ms later through the handler.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        bleManager.setMode(19, (byte) 1);
                                    }
                                }, 300);
                                Log.e(TAG, "===========================CALL_STATE_RINGING");
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Answering only logs; the alert stays as it is until the call ends.
                        if (inCall) {
                            Log.e(TAG, "===========================CALL_STATE_OFFHOOK");
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Clears inCall so the next call rings again, and stops the device alert
                        // only if reminders are enabled.
                        if (inCall) {
                            inCall = false;
                            Log.e(TAG, "===========================CALL_STATE_IDLE");
                            if (ActivityUtils.isCallRemindEnabled(MainHomeActivity.this)) {
                                bleManager.stopCallAlert();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == ActionNames.ACTION_CONNECT_STATE) {
                return;
            }
        }
    }

    /**
     * 点击更新完成的通知后取消通知
     */
    class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels the update notification when the broadcast carries notifyAction, the action
            // set on the done notification's tap in showUpdateDone.
            if (notifyAction.equals(intent.getAction())) {
                notificationManager.cancel(notificationId);
            }
        }
    }

    private void initTabs() {
        String[] titles = {getString(R.string.txt_main_tab_music), getString(R.string.txt_main_tab_light),
                getString(R.string.txt_main_tab_mode), getString(R.string.txt_main_tab_setting)};
        int[] tabUnselectedIcons = {R.drawable.tab_music_unselect, R.drawable.tab_light_unselect,
                R.drawable.tab_mode_unselect, R.drawable.tab_setting_unselect};
        int[] tabSelectedIcons = {R.drawable.tab_music_select, R.drawable.tab_light_select,
                R.drawable.tab_mode_select, R.drawable.tab_setting_select};
        ArrayList<CustomTabEntity> items = new ArrayList<>();
        // The three arrays are parallel and ordered by tab position, so index i builds tab i from
        // its title, selected icon and unselected icon.
        for (int i = 0; i < titles.length; i++) {
            items.add(new ListItem(titles[i], tabSelectedIcons[i], tabUnselectedIcons[i]));
        }
        mTabBottomLayout.setTabData(items);
        mTabBottomLayout.setOnTabSelectListener(tabSelectListener);
    }

    /**
     * 设置Tab标题
     */
    public void setTabTitle(String title) {
        // Only updates the title while the music tab is current, so the other tabs keep their own
        // titles.
        if (mTabBottomLayout.getCurrentTab() == TAB_MUSIC) {
            getTitleBar().setTitle(title);
        }
    }

    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {

        @Override
        public void onTabSelect(int position) {
            if (position == TAB_MUSIC) {
                switchFragment(MusicFragment.class);
                // Selecting music also broadcasts ACTION_MUSIC_TAB_SELECTED.
                sendBroadcast(new Intent(ActionNames.ACTION_MUSIC_TAB_SELECTED));
            } else if (TAB_LIGHT == position) {
                switchFragment(LightFragment.class);
            } else if (TAB_MODE == position) {
                switchFragment(ModeFragment.class);
            } else if (TAB_SETTING == position) {
                switchFragment(SettingFragment.class);
            }
            // Runs for every position, e.g. tab 0 sends mode 1 and tab 3 sends mode 4.
            bleManager.setCurrentMode(position + 1);
        }

        // Reselecting the current tab does nothing.
        @Override
        public void onTabReselect(int position) {

        }
    };

    /**
     * Two-second window in milliseconds for the second back press.
     */
    int doubleClickInterval = 2000;
    long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {
            long currentTime = System.currentTimeMillis();
            // E.g. a first press at 10000 ms shows the toast and records 10000; a press at 11500
            // is 1500 ms later, below 2000, so the screen finishes; a press at 12500 would instead
            // show the toast again and restart the window.
            if (currentTime - lastBackPressTime >= doubleClickInterval) {
                ToastUtils.showShortRes(R.string.double_click_exit);
                lastBackPressTime = currentTime;
            } else {
                finish();
            }
            // Back presses are consumed either way; other keys get the default handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void switchFragment(Class<? extends Fragment> clz) {
        showFragment(clz);
        // Drops the previous microphone action before any new one is added, so switching back to
        // music does not stack duplicates.
        if (titleBarAction != null) getTitleBar().removeAction(titleBarAction);
        if (currentFragment instanceof MusicFragment) {
            // While music is playing the title is left alone, so a title set through setTabTitle
            // stays.
            if ((musicFragment != null) && !musicFragment.isPlaying()) {
                getTitleBar().setTitle(R.string.txt_main_tab_music);
            }
            // Kept in titleBarAction so the next switch can remove it; tapping it opens
            // AudioRecordActivity.
            titleBarAction = new TitleBar.TitleBarAction(R.drawable.ic_microphone) {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainHomeActivity.this, AudioRecordActivity.class);
                    startActivity(i);
                }
            };
            getTitleBar().addAction(titleBarAction);
        } else if (currentFragment instanceof LightFragment) {
            getTitleBar().setTitle(R.string.txt_main_tab_light);
        } else if (currentFragment instanceof ModeFragment) {
            getTitleBar().setTitle(R.string.txt_main_tab_mode);
        } else if (currentFragment instanceof SettingFragment) {
            getTitleBar().setTitle(R.string.txt_main_tab_setting);
        }
    }

    private void showFragment(Class<? extends Fragment> clz) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Fragments are tagged with their class name, so each class has at most one instance in
        // this manager and later switches reuse it.
        Fragment fragment = fragmentManager.findFragmentByTag(clz.getName());
        if (null == fragment) {
            try {
                fragment = clz.newInstance();
                // Keeps a typed reference to each newly created fragment; musicFragment is the one
                // switchFragment reads.
                if (fragment instanceof MusicFragment) {
                    musicFragment = (MusicFragment) fragment;
                }
                if (fragment instanceof LightFragment) {
                    lightFragment = (LightFragment) fragment;
                }
                if (fragment instanceof ModeFragment) {
                    modeFragment = (ModeFragment) fragment;
                }
                if (fragment instanceof SettingFragment) {
                    settingFragment = (SettingFragment) fragment;
                }
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        // Hides the previous fragment instead of removing it, so its state survives tab switches;
        // nothing is hidden when the same fragment is shown again.
        if ((null != currentFragment) && (currentFragment != fragment)) {
            ft.hide(currentFragment);
        }
        // The first time a fragment is shown it is added to the container under its tag;
        // afterwards it is only shown.
        if (!fragment.isAdded()) {
            ft.add(R.id.main_fragment, fragment, clz.getName());
        } else {
            ft.show(fragment);
        }
        ft.commit();
        // Set right away rather than when the commit executes, because switchFragment checks
        // currentFragment as soon as this returns.
        currentFragment = fragment;
    }

    public boolean isPlaying() {
        return playingFlag;
    }

    public void setPlaying(boolean isPlaying) {
        playingFlag = isPlaying;
    }

    @Override
    protected void onConnectStatus(DeviceEntity deviceEntity) {
        super.onConnectStatus(deviceEntity);
        // Only a connected state triggers writes: on the music tab the music-mode setting is sent
        // first and the thread pauses 100 ms, then the mode byte, the current tab position plus
        // one, is written to the device's MAC.
        if (deviceEntity.getState() == BluetoothProfile.STATE_CONNECTED) {
            if (mTabBottomLayout.getCurrentTab() == TAB_MUSIC) {
                bleManager.setMusicMode(ActivityUtils.isMusicModeEnabled());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            bleManager.getMessageType().writeMode(deviceEntity.getMac(), (byte) (mTabBottomLayout.getCurrentTab() + 1));
        }
    }

    public void setBackVisibility(int visiblity) {
        // mBack is null before binding and after unbind clears it, so the call is skipped then.
        if (mBack != null) mBack.setVisibility(visiblity);
    }
}
