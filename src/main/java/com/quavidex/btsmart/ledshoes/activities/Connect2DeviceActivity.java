/*
 * Scans for BLE shoe devices, lists them, and connects the ones the user selects, one at a time.
 * Scanning runs between onStart and onPause and is also restarted by pull-to-refresh; onScanResult
 * fills the adapter, and item clicks set the connect button's state through updateConnectButton.
 * Pressing the button in its start state runs connectDevices, whose background thread requests one
 * connection, then waits on LOCK until onConnectStatus, onActivityResult for REQUEST_DEVICE or
 * onDestroy notifies it. mConnecting, mConnectingAddress and mWaitingForResult are shared between
 * that thread and the UI callbacks, and while mConnecting is true, refreshes, scan results and
 * item clicks leave the list alone. When the loop ends, a successful run in MODE_CONNECT goes to
 * MainHomeActivity, and every other outcome rescans.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.ActivityUtils;
import app.util.ToastUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.adapter.DiscoverBleDeviceAdapter;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.widget.BluetoothPromptDialog;
import com.quavidex.btsmart.ledshoes.widget.ListViewScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

/**
 * 连接设备
 */
public class Connect2DeviceActivity extends BaseHomeActivity {

    /**
     * STATE_START, STATE_NONE and STATE_DEFAULT are all 0, so they match each other in any
     * comparison. The connect button uses three states: -1 idle, 0 start and 1 stop. mHandler also
     * uses STATE_NONE as its message code.
     */
    private static final int STATE_START = 0;
    private static final int STATE_IDLE = -1;
    private static final int STATE_NONE = 0;
    private static final int STATE_STOP = 1;
    private static final int STATE_DEFAULT = 0;

    /**
     * REQUEST_BLUETOOTH comes back from the enable-Bluetooth request and REQUEST_DEVICE from the
     * per-device result. Location settings are opened with the literal code 0, so all three
     * branches of onActivityResult stay distinct.
     */
    private static final int REQUEST_DEVICE = 100;
    private static final int REQUEST_BLUETOOTH = 1;
    /**
     * The extra holds one of the MODE_ values; when it is missing, initData falls back to
     * MODE_CONNECT.
     */
    public static final String EXTRA_START_KEY = "start_key";

    @Bind(R.id.lv_device)
    ListViewScrollView mListView;
    @Bind(R.id.btn_connect_device)
    Button mBtnConnectDevice;
    @Bind(R.id.pull_refresh_scrollview)
    PullToRefreshScrollView mPullToRefreshScrollView;
    @Bind(R.id.iv_scan_loading)
    ImageView mIvScanLoading;
    @Bind(android.R.id.empty)
    TextView mTvEmpty;

    private RotateAnimation mRotateAnimation;
    private DiscoverBleDeviceAdapter mDeviceAdapter;
    private BluetoothStateReceiver mStateReceiver;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothPromptDialog mBluetoothDialog;

    private int mStartKey;

    /**
     * Written by the connect thread and read on the UI thread, hence volatile. It becomes false
     * again only in the final runnable the thread posts back.
     */
    private volatile boolean mConnecting;
    /**
     * MAC of the device the connect thread is waiting on. onConnectStatus matches incoming
     * statuses against it, and onDestroy removes its bond if a connection is still in progress.
     */
    private String mConnectingAddress;
    /**
     * True from the connect request until the first matching status arrives. Clearing it before
     * notifying means a repeated status for the same MAC cannot wake the thread a second time.
     */
    private volatile boolean mWaitingForResult = false;

    // 连接状态
    int mConnectState = -1;

    /**
     * The connect thread holds this monitor for its whole loop and releases it only inside wait.
     * Every notifier must synchronize on this same object.
     */
    private static final String LOCK = "lock";

    /**
     * Only MODE_CONNECT is tested in this class; with any other mode, the screen rescans after
     * connecting instead of leaving.
     */
    public static final int MODE_SCAN = 0;
    public static final int MODE_CONNECT = 1;
    public static final int MODE_DONE = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_2_device;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initBluetooth();
        initAnimation();
        initPullRefresh();

        // A missing extra yields MODE_CONNECT, so a plain launch leaves for the home screen once a
        // device connects.
        mStartKey = getIntent().getIntExtra(EXTRA_START_KEY, MODE_CONNECT);
        getTitleBar().setTitle(R.string.connect_device);
        getTitleBar().setDisplayShowHomeEnabled(true);

        mDeviceAdapter = new DiscoverBleDeviceAdapter(this);

        // While the adapter is empty, the list shows mTvEmpty instead.
        mListView.setEmptyView(mTvEmpty);
        mListView.setAdapter(mDeviceAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        registerStateReceiver();
    }

    private void initAnimation() {
        // One full turn around the view's centre every 1200 ms, repeating forever at constant
        // speed, which serves as the scanning spinner.
        mRotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setDuration(1200);
    }

    private void initPullRefresh() {
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // While devices are connecting, the refresh header closes at once without
                // rescanning, so the list and its selection stay fixed for the connect thread.
                if (mConnecting) {
                    mPullToRefreshScrollView.onRefreshComplete();
                    return;
                }

                resetScan(true);

                // The header is closed after 4000 ms even if no scan result arrives; onScanResult
                // may close it sooner. The destroyed check keeps this delayed call from touching
                // the view after teardown.
                mPullToRefreshScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed)
                            mPullToRefreshScrollView.onRefreshComplete();
                    }
                }, 4000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {

            }
        });
    }

    /**
     * Clears the selection first, so the button can be set to idle, and then restarts scanning;
     * post is passed straight to bleManager.
     */
    private void resetScan(boolean post) {
        mDeviceAdapter.clearSelected();
        updateConnectButton(STATE_IDLE);
        startScan(post);
    }

    /**
     * Maps -1 to a disabled start button, 0 to an enabled orange start button and 1 to an enabled
     * orange stop button, and records the state in mConnectState, which onClick reads later. Any
     * other value changes nothing. For example, if getSelectionState returns 1, the button reads
     * as stop.
     */
    private void updateConnectButton(int what) {
        if (STATE_IDLE == what) {
            mBtnConnectDevice.setText(R.string.start_connect);
            mBtnConnectDevice.setEnabled(false);
            mBtnConnectDevice.setTextColor(ContextCompat.getColor(this, R.color.btn_enable_color));
            mConnectState = STATE_IDLE;
        } else if (what == STATE_START) {
            mBtnConnectDevice.setEnabled(true);
            mBtnConnectDevice.setTextColor(ContextCompat.getColor(this, R.color.btn_orange));
            mBtnConnectDevice.setText(R.string.start_connect);
            mConnectState = STATE_START;
        } else if (STATE_STOP == what) {
            mBtnConnectDevice.setEnabled(true);
            mBtnConnectDevice.setTextColor(ContextCompat.getColor(this, R.color.btn_orange));
            mBtnConnectDevice.setText(R.string.stop_connect);
            mConnectState = STATE_STOP;
        }
    }

    private void startScan(boolean post) {
        showScanLoading();
        bleManager.startScan(post);
    }

    /**
     * Clearing the animation first restarts the spin from 0 degrees when it is already running.
     */
    private void showScanLoading() {
        mIvScanLoading.setVisibility(View.VISIBLE);
        mIvScanLoading.clearAnimation();
        mIvScanLoading.startAnimation(mRotateAnimation);
    }

    private void hideScanLoading() {
        mIvScanLoading.setVisibility(View.GONE);
        mIvScanLoading.clearAnimation();
    }

    private void stopScan(boolean post) {
        bleManager.stopScan(post);
        hideScanLoading();
    }

    /**
     * The null check keeps registration to one receiver; onDestroy unregisters it only when it is
     * non-null.
     */
    private void registerStateReceiver() {
        if (mStateReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mStateReceiver = new BluetoothStateReceiver();
            registerReceiver(mStateReceiver, filter);
        }
    }

    /**
     * 初始化蓝牙
     */
    private void initBluetooth() {
        // When Bluetooth is off at startup, the prompt is built with mBluetoothDialogListener. Its
        // buttons either request enabling with REQUEST_BLUETOOTH or skip to MainHomeActivity.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothDialog = new BluetoothPromptDialog(this, "", getString(R.string.open_bluetooth_device), mBluetoothDialogListener);
        }
    }

    /**
     * Returns true if either the network or the GPS provider is on. For example, GPS off with
     * network on still returns true.
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }

    private void openLocationSettings() {
        // Request code 0 returns to the location branch of onActivityResult, which rescans only if
        // location is now on.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }

    @Override
    protected void onStart() {
        // A scan starts on every start. On API 23 and above, the location dialog appears when
        // neither location provider is on.
        super.onStart();
        startScan(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean locationEnabled = isLocationEnabled(this);
            if (!locationEnabled) {
                showLocationDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        // Stopping here and restarting in onStart means scanning runs only between start and
        // pause.
        super.onPause();
        stopScan(true);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick quit, which closes the screen, or
     * open, which goes to location settings.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_location_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Connect2DeviceActivity.this.finish();
            }
        });
        builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Connect2DeviceActivity.this.openLocationSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If Bluetooth was not enabled, the screen gives up and goes to MainHomeActivity.
        if (requestCode == REQUEST_BLUETOOTH) {
            // Enabling Bluetooth
            if (resultCode == RESULT_OK) {
                startScan(false);
            } else {
                // User did not enable Bluetooth connection or an error occurred
                startActivity(new Intent(this, MainHomeActivity.class));
                finish();
            }
        } else if (requestCode == 0) {
            boolean locationEnabled = isLocationEnabled(this);
            if (locationEnabled) {
                startScan(false);
            }
        } else if (requestCode == REQUEST_DEVICE) {
            // On success, the returned DeviceEntity is merged into the adapter, and the adapter's
            // copy, if any, is saved. LOCK is notified for any result code, so the connect thread
            // moves on even when this result is not OK.
            if (RESULT_OK == resultCode) {
                DeviceEntity deviceEntity = data.getParcelableExtra("DeviceEntity");
                if (deviceEntity != null) {
                    DeviceEntity updateDevice = mDeviceAdapter.updateDevice(deviceEntity);
                    if (updateDevice != null)
                        bleManager.saveDevice(updateDevice);
                }
            }
            synchronized (LOCK) {
                LOCK.notify();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Notifying LOCK wakes a connect thread that is still waiting. That thread checks
        // destroyed after waking and returns without posting back to the UI.
        super.onDestroy();
        if (mStateReceiver != null) {
            unregisterReceiver(mStateReceiver);
        }

        if (mConnecting && !TextUtils.isEmpty(mConnectingAddress))
            bleManager.removeBond(mConnectingAddress);

        synchronized (LOCK) {
            LOCK.notify();
        }
    }

    public static void start(Context context, int mode) {
        final Intent intent = new Intent(context, Connect2DeviceActivity.class);
        intent.putExtra(EXTRA_START_KEY, mode);
        context.startActivity(intent);
    }

    /**
     * Does nothing with no selected devices. The device list is taken before clearSelected runs,
     * and scanning stops before any connect request. The button goes idle, so it cannot start a
     * second run while this one is going.
     */
    private synchronized void connectDevices() {
        final ArrayList<DeviceEntity> devices = mDeviceAdapter.getSelectedDevices();
        if (devices.size() == 0)
            return;

        bleManager.prepareConnect();

        stopScan(false);

        mDeviceAdapter.refreshSelected();
        updateConnectButton(STATE_IDLE);
        mDeviceAdapter.clearSelected();

        // 逐个连接选中的设备，每次等待连接结果后再继续
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop skips devices already connected and waits once for each device it does
                // request. For example, with three selected and one already connected, the thread
                // waits twice. Each wait releases LOCK, so the callbacks can take it and notify.
                synchronized (LOCK) {
                    for (int i = 0; i < devices.size(); i++) {
                        final DeviceEntity deviceEntity = devices.get(i);
                        if (deviceEntity.getState() == BluetoothProfile.STATE_CONNECTED)
                            continue;
                        mConnectingAddress = deviceEntity.getMac();
                        mConnecting = true;
                        mWaitingForResult = true;
                        bleManager.connectDevice(mConnectingAddress);
                        try {
                            LOCK.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // After each wake, a destroyed activity ends the loop with no UI
                        // follow-up.
                        if (destroyed)
                            return;
                    }

                    // Runs on the UI thread once every device has had its turn. It clears both
                    // flags, then either leaves for the home screen (MODE_CONNECT with at least
                    // one connected device) or rescans without posting.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnecting = false;
                            mWaitingForResult = false;
                            if (MODE_CONNECT == mStartKey) {
                                if (bleManager.getConnectedCount() > 0) {
                                    final Intent intent = new Intent(Connect2DeviceActivity.this, MainHomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    resetScan(false);
                                }
                            } else {
                                resetScan(false);
                            }
                        }
                    });
                }
            }
        }, Connect2DeviceActivity.class.getSimpleName() + "#connect2Devices");
        // The thread is named after the class so it can be identified in thread dumps.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    @Override
    protected void onScanResult(ArrayList<DeviceEntity> devices) {
        // During a connect run, results are dropped so the connect thread's devices stay in place.
        // A non-null list replaces the adapter's items, and an empty list clears the selection
        // first. null means the scan failed: the list falls back to the devices already connected,
        // or to nothing, the user sees a toast, and scanning stops.
        if (!mConnecting) {
            if (devices != null) {
                if (devices.size() == 0) {
                    mDeviceAdapter.clearSelected();
                }
                mDeviceAdapter.setDevices(devices);
                final ArrayList<DeviceEntity> selectedDevices = mDeviceAdapter.getSelectedDevices();
                if (selectedDevices.size() == 0) {
                    updateConnectButton(STATE_IDLE);
                }
            } else {
                int connectedDeviceCount = bleManager.getConnectedCount();
                if (connectedDeviceCount > 0) {
                    mDeviceAdapter.setDevices(bleManager.getConnectedDevices());
                } else {
                    mDeviceAdapter.clearItems();
                }
                ToastUtils.showLongRes(R.string.toast_sys_scanble_failed);
                mDeviceAdapter.clearSelected();
                updateConnectButton(STATE_IDLE);
                stopScan(true);
            }
        }
        // Reached on every path, so the pull-to-refresh header always closes when a result
        // arrives.
        mPullToRefreshScrollView.onRefreshComplete();
    }

    @Override
    protected void onConnectStatus(DeviceEntity deviceEntity) {
        // Every status updates both the adapter and bleManager, whether or not a connect run is
        // waiting.
        mDeviceAdapter.updateStatus(deviceEntity);
        bleManager.updateDevice(deviceEntity);

        // mWaitingForResult is tested before mConnectingAddress, so the address is only
        // dereferenced after the thread has set it. A connected status for the awaited MAC saves
        // the adapter's copy of the device before waking the thread. State value 4 wakes the
        // thread without saving.
        if (deviceEntity.getState() == BluetoothProfile.STATE_CONNECTED && mWaitingForResult && mConnectingAddress.equals(deviceEntity.getMac())) {
            mWaitingForResult = false;
            final DeviceEntity deviceFromCacheById = mDeviceAdapter.findDevice(deviceEntity.getMac());
            mDeviceAdapter.updateDevice(deviceFromCacheById);
            bleManager.saveDevice(deviceFromCacheById);
            synchronized (LOCK) {
                LOCK.notify();
            }
        } else if (deviceEntity.getState() == 4 && mWaitingForResult && mConnectingAddress.equals(deviceEntity.getMac())) {
            mWaitingForResult = false;
            synchronized (LOCK) {
                LOCK.notify();
            }
        }

    }

    @OnClick({R.id.btn_connect_device, R.id.home})
    @Override
    public void onClick(View v) {
        // The connect button connects in start state, or disconnects the selected devices in stop
        // state if any are selected. The follow-up STATE_NONE message is sent either directly or
        // from a new thread, as ActivityUtils.useBackgroundThread decides. In both cases,
        // handleMessage runs on mHandler's thread.
        super.onClick(v);
        if (R.id.btn_connect_device == v.getId()) {
            if (mConnectState == STATE_START) {
                connectDevices();
            } else if (mConnectState == STATE_STOP && mDeviceAdapter.getSelectedDevices().size() > 0) {
                bleManager.disconnectDevices(mDeviceAdapter.getSelectedDevices());
                if (ActivityUtils.useBackgroundThread(this)) {
                    new Thread() {
                        @Override
                        public void run() {
                            mHandler.obtainMessage(STATE_NONE).sendToTarget();
                        }
                    }.start();
                } else {
                    mHandler.obtainMessage(STATE_NONE).sendToTarget();
                }
            }

        } else if (R.id.home == v.getId()) {
            final Intent intent = new Intent(this, MainHomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The home screen is started before the default back handling finishes this one.
        final Intent intent = new Intent(this, MainHomeActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Clicks are ignored during a connect run. Otherwise they toggle the device's
            // selection and pass the adapter's selection state straight to updateConnectButton.
            if (!mConnecting) {
                final DeviceEntity item = (DeviceEntity) mDeviceAdapter.getItem(position);
                mDeviceAdapter.selectDevice(item);
                updateConnectButton(mDeviceAdapter.getSelectionState());
            }
        }
    };

    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra gives ERROR, which matches neither case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // When Bluetooth turns off, the prompt is created once and scanning stops. When
                    // it turns on, only the prompt kept in mBluetoothDialog is dismissed.
                    case BluetoothAdapter.STATE_OFF:
                        if (mBluetoothDialog == null) {
                            mBluetoothDialog = new BluetoothPromptDialog(Connect2DeviceActivity.this, "", getString(R.string.open_bluetooth_device),
                                    mBluetoothDialogListener);
                        }
                        stopScan(true);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (mBluetoothDialog != null) {
                            mBluetoothDialog.dialog.dismiss();
                            mBluetoothDialog = null;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Created on the UI thread, so it handles messages there. STATE_NONE removes the selected
     * devices from bleManager before resetScan clears the selection they are read from.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STATE_NONE) {
                bleManager.removeDevices(mDeviceAdapter.getSelectedDevices());
                resetScan(false);
            }
        }
    };

    BluetoothPromptDialog.DialogClickListener mBluetoothDialogListener = new BluetoothPromptDialog.DialogClickListener() {
        @Override
        public void onButtonClick(int tag) {
            // Tag 0 asks the system to enable Bluetooth, and the answer comes back as
            // REQUEST_BLUETOOTH. Tag 1 leaves for the home screen, and any other tag does nothing.
            if (tag == 0) {// 按钮1：打开蓝牙
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
            } else if (tag == 1) {// 按钮2：跳过
                startActivity(new Intent(Connect2DeviceActivity.this, MainHomeActivity.class));
                finish();
            }
        }
    };


}
