/*
 * Singleton Observable that binds to the BleApi service, keeps the saved, connected and scanned
 * device lists, and sends lighting commands to each connected address through one BleMessageType.
 * init must run before getInstance; until the service binds, bleApi is null and most calls that
 * need it do nothing. Connect-state changes and scan results are wrapped in ObserverEntity objects
 * and posted to a main-looper handler, so observers are notified on the main thread. Scan results
 * arrive from the library's callback, are merged under the instance monitor and republished by a
 * three-second timer. Command methods skip silently until registerCallback or prepareConnect has
 * set messageType.
 */
package com.quavidex.btsmart.ledshoes.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.util.ActivityUtils;
import app.util.ConvertUtils;
import app.util.LocalDataStore;
import app.util.Logger;
import app.util.NameFilter;

import callback.ConnectStateCallback;
import callback.ScanCallback;

import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.entity.ObserverEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * BleConnector，用于扫描、连接和断开设备
 */
public class BleConnector extends Observable{
    private static final String LOG_TAG = "BleManager";

    private BleApi bleApi;
    /**
     * Set once by init; the volatile write lets getInstance, which takes no lock, read it.
     */
    private static volatile BleConnector instance; // 单例

    private Context context;

    private BleMessageType messageType;

    /**
     * Devices seen since the last flush, updated in place by processScanResult and emptied when
     * refreshScanResults finds scanRound at SCAN_FLUSH_FLAG.
     */
    private ArrayList<DeviceEntity> scanResults = new ArrayList<DeviceEntity>();  // 扫描结果
    /**
     * Rebuilt on every refresh: connected or connecting saved devices first, then the sorted scan
     * results.
     */
    private ArrayList<DeviceEntity> displayDevices = new ArrayList<DeviceEntity>();   // 显示的设备列表
    /**
     * Addresses last reported in state 2, in report order and without duplicates; most command
     * methods loop over this list.
     */
    private ArrayList<String> connectedAddresses = new ArrayList<>();   // 连接设备的地址列表
    /**
     * Keyed by MAC; insertion order decides the order saved devices take at the top of the display
     * list.
     */
    private LinkedHashMap<String, DeviceEntity> savedDevices = new LinkedHashMap<String, DeviceEntity>(); // 配对设备的MAP集合

    /**
     * Key and value are both the address; only containsKey is read, in the connect callback.
     */
    private HashMap<String, String> pendingAddresses = new HashMap<>();   // 待定设备的map集合
    /**
     * Callback instances cached by class name, so repeated registerCallback calls reuse one
     * object.
     */
    private HashMap<String, BleCallback> callbacksByName = new HashMap<>();  // 回调方法的map

    private Handler callbackHandler;   // 回调处理器

    private BluetoothStateReceiver stateReceiver;  //  蓝牙变化状态的接收器
    private Timer scanTimer;  // 扫描定时器
    private static final int SCAN_INTERVAL_MS = 3000;  // 扫描结果刷新间隔时间
    /**
     * scanRound value at which refreshScanResults publishes and then empties scanResults.
     */
    private static final int SCAN_FLUSH_FLAG = 4;
    /**
     * Counts timer ticks; reset to 0 on each flush and by stopScan(true).
     */
    private int scanRound = 0;
    private int currentMode;

    /**
     * The hex pattern and send mode of the last setMode(index, speed) call, replayed by
     * sendLastCommand.
     */
    private String lastHexValue;
    private byte sendMode;
    /**
     * Result of the last setRgb issued by sendRgb or sendRgbToList; returned unchanged when their
     * loops send nothing.
     */
    private int lastResult = 1;  // 最后处理的结果code
    private final LocalDataStore deviceStore = new LocalDataStore();

    public int getCurrentMode() {
        return currentMode;
    }

    public void applyRgb(String rgbValue, int scale) {
        // Expects at least six hex characters, two per channel: "ff8000" gives r "ff", g "80" and
        // b "00".
        String r = rgbValue.substring(0, 2);
        String g = rgbValue.substring(2, 4);
        String b = rgbValue.substring(4, 6);
        applyRgbValues(r, g, b, scale);
    }

    /** 事件枚举 */
    public static enum BleEvent {
        SCAN_RESULT, CONNECT_STATUS;
        /**
         * Cached once because values() builds a new array on each call.
         */
        private static final BleEvent[] EVENTS = values();

        public static BleEvent of(int index) {
            // Out-of-range indexes give null rather than throwing.
            return index >= 0 && index < EVENTS.length ? EVENTS[index] : null;
        }
    }

    /** 实例化蓝牙管理类对象 */
    private BleConnector(Context context) {
        this.context = context;
        // Bound to the context's main looper, so handleEvent and every observer run on the main
        // thread, whatever thread posted the event.
        messageHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                handleEvent(msg);
            }
        };
    }

    private void postEvent(BleEvent event, Object data) {
        ObserverEntity entity = new ObserverEntity();
        entity.eventType = event.ordinal();
        entity.payload = data;
        // The ordinal doubles as the message what, which handleEvent turns back into a BleEvent.
        messageHandler.obtainMessage(event.ordinal(), entity).sendToTarget();
    }

    public static synchronized void init(Context context) {
        // The synchronized method and the inner check together make sure the service is bound and
        // the receiver registered once; later calls keep the first context.
        if (instance == null) {
            synchronized (BleConnector.class) {
                if (instance == null) {
                    instance = new BleConnector(context);
                    instance.bindService();
                    instance.registerStateReceiver();
                }
            }
        }
    }

    public static BleConnector getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("BleConnector instance is NULL, please To initialize");
        }
        return instance;
    }

    private void bindService() {
        Intent bindIntent = new Intent(context, BleApi.class);
        // Binding is asynchronous: bleApi stays null until onServiceConnected runs, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // 连接服务的连接回调函数
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            Logger.info("ServiceConnection success");
            // The binder is cast to BleApi.LocalBinder, which works for a service in this process.
            // The connect-state callback is attached here, so no state reports reach this class
            // before binding.
            bleApi = ((BleApi.LocalBinder) serviceBinder).getService();
            bleApi.setConnectStateCallback(connectStateCallback);
        }

        public void onServiceDisconnected(ComponentName className) {
            // After this, methods that check bleApi skip their library calls until the service
            // binds again.
            bleApi = null;
            Logger.error("ServiceConnection fail");
        }
    };

    private final Handler messageHandler;

    private void handleEvent(Message msg) {
        BleEvent event = BleEvent.of(msg.what);
        // Both events are handled the same way. setChanged must come first, since
        // Observable.notifyObservers does nothing when no change is flagged.
        switch (event) {
            case CONNECT_STATUS:
                // 回调连接状态
                setChanged();
                notifyObservers(msg.obj);
                break;
            case SCAN_RESULT:
                setChanged();
                notifyObservers(msg.obj);
                break;
        }
    }

    /** 向观察者添加观察对象 */
    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        // A new observer at once gets one CONNECT_STATUS event per connected address, so it does
        // not wait for the next state change.
        notifyConnectStates();
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    /** 连接状态回调 start **/
    private ConnectStateCallback connectStateCallback = new ConnectStateCallback() {
        public void onConnectStateChanged(String address, int state) {
            Logger.error("[dev-->] ConnectStateCallback");
            // A pending address that reaches state 2 is removed from the library and the method
            // returns, so no list, observer or broadcast sees that connection.
            if ((2 == state) && (pendingAddresses.size() > 0) && pendingAddresses.containsKey(address) && bleApi != null) {
                bleApi.removeDevice(address);
                return;
            }
            // Saved entities are updated in place, so displayDevices and getConnectedDevices see
            // the new state without copying.
            DeviceEntity savedEntity = savedDevices.get(address);
            if (savedEntity != null)
                savedEntity.setState(state);
            if (!(2 == state)) {    // 未连接
                // Any state other than 2 drops the address; state 2 adds it once.
                removeFromList(connectedAddresses, address);
            } else if (!connectedAddresses.contains(address)){
                connectedAddresses.add(address);
            }
            // Observers get a fresh entity that holds only the address and state, not the saved
            // one.
            DeviceEntity entity = new DeviceEntity();
            entity.setMac(address);
            entity.setState(state);
            postEvent(BleEvent.CONNECT_STATUS, entity);
            // Other components receive the same change as a local broadcast carrying the address
            // and state extras.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_DEVICE_CONNECT_STATUS")
                    .putExtra("EXTRA_DEVICE_CONNECT_STATUS_ADDRESS", address).putExtra("EXTRA_DEVICE_CONNECT_STATUS", state));
        }
    };
    /** 连接状态回调 end **/

    /**
     * 通知设备的连接状态
     */
    public void notifyConnectStates() {
        // States are read live from bleApi for each address rather than from the saved entities.
        for (int i = 0; i < connectedAddresses.size(); i++) {
            String address = connectedAddresses.get(i);
            DeviceEntity entity = new DeviceEntity();
            entity.setMac(address);
            entity.setState(bleApi.getConnectState(address));
            postEvent(BleEvent.CONNECT_STATUS, entity);
        }
    }

    /**
     * 恢复配对设备
     * @param entities  设备实体
     */
    public void restoreDevices(ArrayList<DeviceEntity> entities) {
        // Nothing changes for a null list or before binding; otherwise the library's device list
        // and savedDevices are replaced by the given entities.
        if (entities != null && bleApi != null) {
            bleApi.clearDevices();
            savedDevices.clear();
            for (DeviceEntity entity : entities) {
                entity.markConnectedBefore();
                savedDevices.put(entity.getMac(), entity);
                bleApi.addDevice(entity.getMac());
            }
            // Connecting starts only after every address has been added; the replay then reports
            // states already known.
            bleApi.connectDevices();
            notifyConnectStates();
        }
    }

    /** 开始扫描设备 */
    public void startScan(boolean clearCache) {
        if (bleApi != null) {
            // Runs on the calling thread first, so observers get the current list before the
            // library scan starts.
            refreshScanResults(clearCache);
            new Thread(new Runnable() {

                public void run() {
                    // Start and stop run on separate threads and share scanLock, so their library
                    // calls never overlap.
                    synchronized (scanLock) {
                        int error = bleApi.startScan(new ScanCallback() {
                            public void onScanResult(BluetoothDevice device, int rssi, byte[] data) {
                                processScanResult(device, rssi, data);
                            }
                        });
                        // Return code 0 marks scanning, and 4 triggers a refresh without clearing.
                        // Code 1 clears the flag and posts a SCAN_RESULT with a null payload,
                        // which observers must handle. Other codes change nothing.
                        if (error == 0) {
                            scanning = true;
                        } else if (error == 4){
                            refreshScanResults(false);
                        } else if (error == 1) {
                            scanning = false;
                            postEvent(BleEvent.SCAN_RESULT, null);
                        }
                    }
                }
            }, "BleManger.startScanDevice").start();
        }
    }

    String scanLock = "start_scan_lock";
    private boolean scanning;

    public void updateDevice(DeviceEntity entity) {
        // Only the state is copied, and only when a saved entity has the same MAC; the display
        // list is then rebuilt and republished.
        DeviceEntity target = savedDevices.get(entity.getMac());
        if (target != null) {
            target.setState(entity.getState());
        }

        refreshScanResults(false);
    }

    /** 停止扫描设备 */
    public void stopScan(boolean flush) {
        if (bleApi != null) {
            // Cancelling first stops the periodic refresh. With flush, the cached results and tick
            // count are cleared under the same lock refreshScanResults uses.
            cancelScanTimer();
            if (flush) {
                synchronized (instance) {
                    scanResults.clear();
                    scanRound = 0;
                }
            }
            new Thread(new Runnable() {
                public void run() {
                    synchronized (scanLock) {
                        int bleState = bleApi.stopScan(null);
                        Logger.info("stopScan, state=" + bleState);
                        // scanning is cleared whatever state the library returns.
                        scanning = false;
                    }
                }
            }, "BleManger.stopScanDevice").start();
        }
    }

    /** 取消扫描定时器 */
    private void cancelScanTimer() {
        if (scanTimer != null) {
            scanTimer.cancel();
            // Nulling the field lets the next new scan result start a fresh timer.
            scanTimer = null;
        }
    }

    /** 处理扫描结果 */
    private void processScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Called on the library's scan thread; the instance monitor keeps it from interleaving
        // with refreshScanResults and stopScan.
        synchronized (instance) {
            boolean exist = false;
            for (DeviceEntity entity : scanResults) {
                if (entity.getMac().equals(device.getAddress())) {
                    exist = true;
                    // A known address only has its signal strength updated; it is not added again.
                    if (rssi != entity.getMesh()) {
                        entity.setMesh(rssi);
                    }
                    break;
                }
            }

            // New devices are added only if NameFilter does not reject their name.
            if (!exist && !NameFilter.isFiltered(device.getName())) {
                DeviceEntity entity = new DeviceEntity(device, rssi, scanRecord);
                scanResults.add(entity);
                // A timer is created only while none exists, so later devices do not add timers.
                startScanTimer();
            }
        }
    }

    /** 开启扫描定时器 */
    private void startScanTimer() {
        if (scanTimer == null) {
            scanTimer = new Timer();
            // The first tick runs at once, then one follows every SCAN_INTERVAL_MS; each tick
            // republishes the list and advances scanRound.
            scanTimer.schedule(new TimerTask() {
                public void run() {
                    refreshScanResults(false);
                    // Example from scanRound 0: the ticks at 0, 3, 6 and 9 s leave it at 4. The
                    // tick at 12 s then publishes, clears scanResults and resets the count to 0
                    // before this increment sets 1, so devices not seen again drop out of later
                    // lists.
                    scanRound++;
                }
            }, 0, SCAN_INTERVAL_MS);
        }
    }

    /**
     * 刷新扫描结果
     * @param clearCache 清除扫描结果
     */
    public void refreshScanResults(boolean clearCache) {
        synchronized (instance) {
            if (clearCache) {
                // Setting the flag makes this very call publish the current results and then clear
                // them.
                scanRound = SCAN_FLUSH_FLAG;
            }
            // Sorted by name, ignoring case, so scan results appear alphabetically after the saved
            // devices.
            Collections.sort(scanResults, new Comparator<DeviceEntity>() {
                public int compare(DeviceEntity entity1, DeviceEntity entity2) {
                    return entity1.getName().compareToIgnoreCase(entity2.getName());
                }
            });
            displayDevices.clear();

            if (savedDevices.size() > 0) {
                for (Map.Entry<String, DeviceEntity> entry : savedDevices.entrySet()) {
                    DeviceEntity entity = entry.getValue();
                    if (entity.isConnected() || entity.isConnecting()) {
                        // Connected or connecting saved devices are marked as seen before and
                        // listed first, in savedDevices order. One matching entry is removed from
                        // scanResults so they are not listed twice.
                        entity.markConnectedBefore();
                        displayDevices.add(entity);
                        removeFromList(scanResults, entity);
                    }
                }
            }

            displayDevices.addAll(scanResults);

            if (scanRound == SCAN_FLUSH_FLAG) {
                scanResults.clear();
                scanRound = 0;
            }

            // Observers get a copy, so later rebuilds of displayDevices do not change a list they
            // hold.
            postEvent(BleEvent.SCAN_RESULT, new ArrayList<>(displayDevices));
        }
    }

    /** 保存配对设备 */
    public void saveDevices(ArrayList<DeviceEntity> entities) {
        // Persists the list, then reloads it into the library and reconnects.
        ActivityUtils.saveDevices(context, entities);
        restoreDevices(entities);
    }

    /** 保存配对设备 */
    public void saveDevice(DeviceEntity entity) {
        ArrayList<DeviceEntity> entities = ActivityUtils.getSavedDevices(context);
        // The first stored entry equal to a probe built from the same MAC is removed, then the new
        // entity is appended at the end.
        removeFromList(entities, new DeviceEntity("", entity.getMac()));
        entities.add(entity);
        saveDevices(entities);
    }

    private <T> List<T> removeFromList(List<T> list, T item) {
        // Removes only the first element equal to item and returns the same list; a missing item
        // leaves it unchanged.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (item.equals(list.get(i))) {
                index = i;
                break;
            }
        }

        if (index != -1)
            list.remove(index);

        return list;
    }

    /** 连接设备 */
    public void connectDevice(String address) {
        if (bleApi != null) {
            // Clears every pending mark, so a device marked earlier is kept when it connects.
            pendingAddresses.clear();
            bleApi.connect(address);
        }
    }

    /**
     * 配对设备
     * @param address   配对的设备
     */
    public void pairDevice(String address) {
        if (bleApi != null) {
            pendingAddresses.clear();
            bleApi.pair(address);
        }
    }

    /**
     * 获取已经保存的设备
     */
    public ArrayList<DeviceEntity> getSavedDevices() {
        ArrayList<DeviceEntity> entities = null;

        // Returns null, not an empty list, when nothing is saved.
        if (savedDevices.size() > 0) {
            entities = new ArrayList<>();
            for (Map.Entry<String, DeviceEntity> entry : savedDevices.entrySet()) {
                // Each entity is copied through its JSON form and given state 4, so callers can
                // change the copies without touching savedDevices.
                DeviceEntity entity = DeviceEntity.fromJson(entry.getValue().toJson());
                entity.setState(4);
                entities.add(entity);
            }
        }

        return entities;
    }

    /**
     * 移除设备
     * @param address   地址
     */
    public void removeDevice(String address) {
        if (bleApi != null) {
            // The library, the in-memory lists and the persisted list are all updated under the
            // instance monitor.
            synchronized (instance) {
                bleApi.removeDevice(address);
                savedDevices.remove(address);
                removeFromList(connectedAddresses, address);
                ArrayList<DeviceEntity> savedEntities = ActivityUtils.getSavedDevices(context);
                removeFromList(savedEntities, new DeviceEntity("", address));
                ActivityUtils.saveDevices(context, savedEntities);
            }
        }
    }

    public void markPending(String address) {
        pendingAddresses.put(address, address);
    }

    /**
     * 移除设备
     * @param entities  实体
     */
    public void removeDevices(List<DeviceEntity> entities) {
        for (DeviceEntity entity : entities) {
            // Each entity goes through removeDevice, so the persisted list is read and written
            // once per entity.
            removeDevice(entity.getMac());
        }
    }

    /**
     * 断开设备
     * @param entities  设备实体
     */
    public void disconnectDevices(List<DeviceEntity> entities) {
        if (bleApi != null) {
            for (DeviceEntity dev : entities) {
                bleApi.disconnect(dev.getMac());
            }
        }
    }

    /** 清除所有 */
    public void clearAll() {
        // The in-memory lists are cleared even before the service binds; the library's list is
        // cleared only when bound.
        if (bleApi != null)
            bleApi.clearDevices();
        savedDevices.clear();
        connectedAddresses.clear();
        // saveDevices(null) hands null to ActivityUtils.saveDevices, and restoreDevices then
        // returns at once because the list is null.
        saveDevices(null);
    }

    /** 删除未连接的设备 */
    public void removeUnconnectedDevices() {
        if (savedDevices.size() > 0) {
            // Targets are gathered first because removeDevice removes from savedDevices, which
            // must not change while its entry set is being iterated.
            ArrayList<DeviceEntity> list = new ArrayList<>();
            for (Map.Entry<String, DeviceEntity> entry : savedDevices.entrySet()) {
                DeviceEntity entity = entry.getValue();
                if (!entity.isConnecting() && !entity.isConnected()) {
                    list.add(entity);
                }
            }
            removeDevices(list);
        }
    }

    /** 注册回调 */
    public void registerCallback(Class<? extends BleCallback> clazz, Handler handler) {
        if (bleApi != null) {
            // Needs the bound service; reflection failures are printed and otherwise ignored.
            try {
                String name = clazz.getName();
                BleCallback callback = null;
                // The first call for a class creates it with its no-argument constructor. A
                // BleMessageType instance is cached, becomes messageType and is given bleApi.
                if ((callback = callbacksByName.get(name)) == null) {
                    callback = clazz.newInstance();
                    if (callback instanceof BleMessageType) {
                        messageType = (BleMessageType) callback;
                        callbacksByName.put(name, messageType);
                        messageType.setBleApi(bleApi);
                    }
                }

                // On every call, the cached callback and this class get the new handler, and the
                // library is given the cached callback.
                callbacksByName.get(name).setHandler(handler);
                setCallbackHandler(handler);

                bleApi.setCallback(callbacksByName.get(name));
            } catch (InstantiationException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** 断开设备 */
    public void removeBond(String bondAddress) {
        if (bleApi != null) {
            // Only disconnects; the saved and persisted lists keep the address.
            bleApi.disconnect(bondAddress);
        }
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateReceiver = new BluetoothStateReceiver();
        // Registered on the context passed to init, for adapter state changes.
        context.registerReceiver(stateReceiver, filter);
    }

    /** 取消广播监听器 */
    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /** 检测设备是否已经连接 */
    public boolean checkDevice(String address) {
        if (bleApi != null)
            return bleApi.isConnected(address);

        return false;
    }

    public BleMessageType getMessageType() {
        return messageType;
    }

    /** 蓝牙状态监听器 */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // When the adapter turns off, connect states are replayed and the scan list is
                // published once more, then cleared.
                if (state == BluetoothAdapter.STATE_OFF) {
                    notifyConnectStates();
                    refreshScanResults(true);
                }
            }
        }
    }

    public int getSavedCount() {
        return savedDevices.size();
    }

    public int getConnectedCount() {
        return connectedAddresses.size();
    }

    public int countConnected() {
        // Counts saved devices that are connected or connecting, which can differ from
        // getConnectedCount.
        int count = 0;
        if (savedDevices.size() > 0) {
            for (Map.Entry<String, DeviceEntity> entry : savedDevices.entrySet()) {
                DeviceEntity entity = entry.getValue();
                if (entity.isConnecting() || entity.isConnected()) {
                    count++;
                }
            }
        }
        return count;
    }

    public String getFirstConnectedAddress() {
        if (connectedAddresses.size() > 0) {
            return connectedAddresses.get(0);
        }
        // An empty string, not null, when nothing is connected.
        return "";
    }

    public void setMode(int index, byte speed) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                // currentMode, sendMode and lastHexValue are set inside the loop, so nothing is
                // recorded when no address is connected.
                String str_biary = "00000000";
                sendMode = 1;
                currentMode = index;
                // Each index picks an 8-bit pattern; indexes 12 to 18 repeat the patterns of 0 to
                // 6, and any index not listed sends all zeros.
                switch (index) {
                    case 0:
                        str_biary = "10000000";
                        break;
                    case 1:
                        str_biary = "00010000";
                        break;
                    case 2:
                        str_biary = "00000100";
                        break;
                    case 3:
                        str_biary = "00100000";
                        break;
                    case 4:
                        str_biary = "00001000";
                        break;
                    case 5:
                        str_biary = "00000010";
                        break;
                    case 6:
                        str_biary = "00000001";
                        break;
                    case 7:
                        str_biary = "10010000";
                        break;
                    case 8:
                        str_biary = "10000100";
                        break;
                    case 9:
                        str_biary = "00010100";
                        break;
                    case 10:
                        str_biary = "11111110";
                        break;
                    case 11:
                        // Index 11 is the only one sent with send mode 2; all the others use 1.
                        sendMode = 2;
                        str_biary = "11111110";
                        break;
                    case 12:
                        str_biary = "10000000";
                        break;
                    case 13:
                        str_biary = "00010000";
                        break;
                    case 14:
                        str_biary = "00000100";
                        break;
                    case 15:
                        str_biary = "00100000";
                        break;
                    case 16:
                        str_biary = "00001000";
                        break;
                    case 17:
                        str_biary = "00000010";
                        break;
                    case 18:
                        str_biary = "00000001";
                        break;
                }
                // Example: "10010000" is 144, sent as hex "90"; "00000001" becomes "1".
                lastHexValue = binaryToHex(str_biary);
                messageType.setMode(address, ConvertUtils.hexStringToByte(lastHexValue), sendMode, speed);
            }
        }
    }

    //二进制转十六进制
    public String binaryToHex(String binary) {
        // Parses the string as binary through convertBase and returns lowercase hex without
        // leading zeros: "10000000" gives "80".
        int decimal = Integer.valueOf(convertBase(binary, 2));
        return Integer.toHexString(decimal);
    }

    //把指定进制的数转成十进制
    public String convertBase(String n, int base) {
        // Weights each digit by the base raised to its distance from the right end: "101" in base
        // 2 is 4 + 0 + 1 = 5.
        int decimal = 0;
        for (int i = 0; i < n.length(); i++) {
            decimal += hexDigitValue(n.substring(i, i + 1)) * Math.pow(base, n.length() - i - 1);
        }

        return String.valueOf(decimal);
    }

    //计算十六进制中一位的值
    public int hexDigitValue(String n) {
        // Digits 0-9 and lowercase a-f map to 0-15; anything else, uppercase letters included,
        // gives 0.
        int r = 0;
        for (int i = 0; i < 10; i++) {
            if (n.equals(String.valueOf(i))) r = i;

        }

        if (n.equals("a")) {
            r = 10;
        }
        if (n.equals("b")) {
            r = 11;
        }
        if (n.equals("c")) {
            r = 12;
        }
        if (n.equals("d")) {
            r = 13;
        }
        if (n.equals("e")) {
            r = 14;
        }
        if (n.equals("f")) {
            r = 15;
        }

        return r;
    }

    /**
     * 设置等级
     * @param level   等级
     */
    public void setLevel(int level) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                // The level goes out one higher than given: 0 is sent as 1.
                messageType.setLevel(address, level + 1);
            }
        }
    }

    /** 关闭所有 */
    public void disableAll() {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                messageType.disable(address);
            }
        }
    }

    public void sendLastCommand(byte speed) {
        if (!TextUtils.isEmpty(lastHexValue)) {
            // Replays the last setMode pattern and send mode with a new speed; before any setMode,
            // nothing is sent.
            sendToDevices(connectedAddresses, lastHexValue, sendMode, speed);
        }
    }

    /**
     * 发送数据到设备列表里
     */
    public void sendToDevices(List<String> addresses, String hexValue, byte mode, byte speed) {
        if (messageType != null) {
            for (int i = 0; i < addresses.size(); i++) {
                // Sends to the given addresses, not necessarily the connected ones.
                messageType.setMode(addresses.get(i), ConvertUtils.hexStringToByte(hexValue), mode, speed);
            }
        }
    }

    /**
     * 设置白光亮度
     */
    public void setWhite(int level, byte colorTag) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                // The level is converted by BleMessageType.levelToHex, and the mode byte is fixed
                // at 2.
                messageType.setWhite(address, ConvertUtils.hexStringToByte(BleMessageType.levelToHex(level)), (byte) 2, colorTag);
            }
        }
    }

    /**
     * 设置灯效RGB
     */
    public void applyRgbValues(String r, String g, String b, int scale) {
        // Scales of 1 or less are raised to 2, so a channel is never scaled below 2 percent.
        if (scale <= 1)
            scale = 2;

        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                messageType.setRgb(
                        address,
                        ConvertUtils.hexStringToByte(scaleHex(r, scale)),
                        ConvertUtils.hexStringToByte(scaleHex(g, scale)),
                        ConvertUtils.hexStringToByte(scaleHex(b, scale)),
                        ConvertUtils.hexStringToByte("00")
                );
            }
        }
    }

    public void clearCache() {

    }

    /**
     * 设置灯效列表RGB
     */
    public int sendRgbToList(List<DeviceEntity> deviceEntities, String red, String green, String blue) {
        if (messageType != null) {
            for (int i = 0; i < deviceEntities.size(); i++) {
                DeviceEntity entity = deviceEntities.get(i);
                String address = entity.getMac();
                // Only the result for the last address survives the loop.
                lastResult = messageType.setRgb(
                        address,
                        ConvertUtils.hexStringToByte(red),
                        ConvertUtils.hexStringToByte(green),
                        ConvertUtils.hexStringToByte(blue),
                        ConvertUtils.hexStringToByte("00")
                );
            }
        }
        return lastResult;
    }

    /**
     * 设置灯效RGB
     */
    public int sendRgb(String r, String g, String b) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                lastResult = messageType.setRgb(
                        address,
                        ConvertUtils.hexStringToByte(r),
                        ConvertUtils.hexStringToByte(g),
                        ConvertUtils.hexStringToByte(b),
                        ConvertUtils.hexStringToByte("00")
                );
            }
        }
        return lastResult;
    }

    /**
     * 设置颜色和位置
     */
    public void setRgbAndPosition(String r, String g, String b, float x, float y, String xyz) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                messageType.setRgb(
                        address,
                        ConvertUtils.hexStringToByte(r),
                        ConvertUtils.hexStringToByte(g),
                        ConvertUtils.hexStringToByte(b),
                        ConvertUtils.hexStringToByte("00")
                );
                // For each connected address, the point is stored as "x,y", and xyz is stored as
                // the RGB value that readRgb returns.
                LocalDataStore.setDeviceXy(connectedAddresses.get(i), x + "," + y);
                LocalDataStore.setDeviceRgb(connectedAddresses.get(i), xyz);
            }
        }
    }

    public String readRgb() {
        String rgb = null;
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                // The loop keeps overwriting rgb, so the last connected address wins; the result
                // is null when none is connected or messageType is unset.
                rgb = LocalDataStore.getDeviceRgb(connectedAddresses.get(i));
            }
        }
        return rgb;
    }

    private String scaleHex(String hex, int scale) {
        // Multiplies the hex value by scale/100 and truncates: "ff" at 50 gives 127.5, so "7f"; at
        // 2 it gives 5.1, so "5".
        int value = Integer.parseInt(hex, 16);
        int temp = (int) (scale / 100f * value);
        return Integer.toHexString(temp);
    }

    public boolean sendTimestamp(boolean mTag, boolean dateModel) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                // Each address gets the clock as read at its own send.
                messageType.syncTime(address, Calendar.getInstance(), mTag, dateModel);
            }
        }
        return false;
    }

    public void applyRgbOrScale(String value, int scale) {
        if (messageType != null) {
            String r = value.substring(0, 2);
            String g = value.substring(2, 4);
            String b = value.substring(4, 6);
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                // When checkFade returns something for the address, the raw colour goes to
                // setColor along with the scale. Otherwise the channels are scaled here and sent
                // by setRgb.
                if (messageType.checkFade(address) != null) {
                    messageType.setColor(
                            address,
                            ConvertUtils.hexStringToByte(r),
                            ConvertUtils.hexStringToByte(g),
                            ConvertUtils.hexStringToByte(b),
                            scale
                    );
                } else {
                    // The clamp changes scale itself, so later addresses in the loop also see the
                    // raised value.
                    if (scale <= 1) {
                        scale = 2;
                    }
                    messageType.setRgb(
                            address,
                            ConvertUtils.hexStringToByte(scaleHex(r, scale)),
                            ConvertUtils.hexStringToByte(scaleHex(g, scale)),
                            ConvertUtils.hexStringToByte(scaleHex(b, scale)),
                            ConvertUtils.hexStringToByte("00")
                    );
                }

            }
        }
    }

    /**
     * 设置亮度
     */
    public void setBrightnessRaw(int brightness) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                // Brightness is converted by BleMessageType.levelToHex, the same conversion
                // setWhite uses.
                messageType.setBrightness(address, ConvertUtils.hexStringToByte(BleMessageType.levelToHex(brightness)));
            }
        }
    }

    /**
     * 开启关闭
     * @param onOff 是否开启
     */
    public void setOnOff(boolean onOff) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                // true is sent as 1, false as 0.
                messageType.setOnOff(address, (byte) (onOff ? 1 : 0));
            }
        }
    }

    /** 重置灯 */
    public void resetLights() {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                messageType.reset(address);
            }
        }
    }

    public void stopEffect() {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                String address = connectedAddresses.get(i);
                // checkFade is called for each address and its result is dropped.
                messageType.checkFade(address);
            }
        }
    }

    /**
     * Sends the shoes their work mode: the main tab position + 1 (1 music, 2 light, 3 mode, 4
     * setting). currentMode, the effect index, is left as it is.
     */
    public void setCurrentMode(int mode) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                messageType.writeMode(connectedAddresses.get(i), (byte) mode);
            }
        }
    }

    /**
     * 炫酷模式：cool effect index 0..9 goes out as scene number index + 1 with send mode 3; the
     * shoe runs the scene at its own pace, so there is no speed and currentMode is left as it is.
     */
    public void setMode(int index) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                messageType.setMode(connectedAddresses.get(i), (byte) (index + 1), (byte) 3, (byte) 1);
            }
        }
    }

    /** 来电结束：the call alert effect is ended by resetting the lights. */
    public void stopCallAlert() {
        resetLights();
    }

    /**
     * Registers the protocol callback before connecting, so commands can be sent as soon as a
     * shoe reports state 2 even when no screen registered it while the service was unbound.
     */
    public void prepareConnect() {
        // Passes whatever handler was last set, which stays null if none was; nothing happens
        // before the service binds.
        registerCallback(BleMessageType.class, callbackHandler);
    }

    /** Header, channel and mode of the level command, two hex digits each: "FE0100". */
    public String getDefaultCode() {
        // %02X pads each value to two uppercase hex digits.
        return String.format("%02X%02X%02X", BleMessageType.LEVEL, BleMessageType.CHANNEL_ALL, BleMessageType.MODE_COLOUR);
    }

    /** Sends header, channel and mode (hex strings) and the level to every connected address. */
    public void sendCommand(String header, String channel, String mode, int level) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                // level is cast to a byte, keeping its low 8 bits: 300 is sent as 0x2C.
                messageType.sendCommand(connectedAddresses.get(i), ConvertUtils.hexStringToByte(header),
                        ConvertUtils.hexStringToByte(channel), ConvertUtils.hexStringToByte(mode), (byte) level);
            }
        }
    }

    /** The three-byte form; "00", "00", "00" is the reset command. */
    public void sendCommand(String header, String channel, String mode) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                messageType.sendCommand(connectedAddresses.get(i), ConvertUtils.hexStringToByte(header),
                        ConvertUtils.hexStringToByte(channel), ConvertUtils.hexStringToByte(mode));
            }
        }
    }

    public LocalDataStore getDeviceStore() {
        return deviceStore;
    }

    /** 音乐模式开关 */
    public void setMusicMode(boolean on) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                messageType.setMusicMode(connectedAddresses.get(i), on);
            }
        }
    }

    /** Sends both switch flags together: lights on closing and on opening. */
    public void setSwitchFlags(boolean close, boolean open) {
        if (messageType != null) {
            for (int i = 0; i < connectedAddresses.size(); i++) {
                messageType.setSwitchFlags(connectedAddresses.get(i), close, open);
            }
        }
    }

    /**
     * The connected shoes: the saved entity where there is one, else a new one holding the address
     * and state 2.
     */
    public ArrayList<DeviceEntity> getConnectedDevices() {
        ArrayList<DeviceEntity> entities = new ArrayList<>();
        for (String address : connectedAddresses) {
            // Saved entities are returned as the same objects, not copies, unlike getSavedDevices.
            DeviceEntity entity = savedDevices.get(address);
            if (entity == null) {
                entity = new DeviceEntity("", address);
                entity.setState(2);
            }
            entities.add(entity);
        }
        return entities;
    }
}
