package com.quavidex.blelib.ble.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import callback.ConnectStateCallback;
import callback.ScanCallback;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small stand-in for the outside BLE library's service base class. It does the work on
 * android.bluetooth: legacy LE scan, connectGatt, service discovery, characteristic lookup,
 * notifications and writes. A subclass supplies the hooks; connect, disconnect and isConnected go
 * through them, and the subclass opens links with openGatt.
 * Connect states: 2 connected (services discovered), 3 connecting, 4 disconnected or failed.
 * GATT states: 2 link up, 8 services discovered.
 */
public abstract class BlePublicApi extends Service {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private boolean scanCompat;
    private boolean heartbeatEnabled;
    private int heartbeatInterval;
    private int connectTimeout;
    private boolean autoReconnect;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Map<String, Integer> connectStates = new ConcurrentHashMap<>();
    private final Map<String, Integer> gattStates = new ConcurrentHashMap<>();
    private final ArrayList<String> devices = new ArrayList<>();
    private ConnectStateCallback connectStateCallback;
    private CommunicationApi communicationApi;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    public abstract boolean connectDevice(String mac);

    public abstract void disconnectDevice(String mac);

    public abstract void disconnectAllDevices();

    public abstract boolean isDeviceConnected(String mac);

    public abstract void onDeviceDisconnected(String mac);

    public abstract void onDataReceived(String mac, byte[] value);

    public abstract void onDataWritten(String mac, byte[] value, int status);

    public abstract void onDataChanged(String mac, byte[] value);

    public void setScanCompat(boolean scanCompat) {
        this.scanCompat = scanCompat;
    }

    public void setHeartbeatEnabled(boolean heartbeatEnabled) {
        this.heartbeatEnabled = heartbeatEnabled;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setConnectStateCallback(ConnectStateCallback connectStateCallback) {
        this.connectStateCallback = connectStateCallback;
    }

    /** 0 when the adapter is on, 1 otherwise. */
    public int getBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? 0 : 1;
    }

    public int getConnectState(String mac) {
        Integer state = connectStates.get(mac);
        return state == null ? 4 : state;
    }

    public int getGattState(String mac) {
        Integer state = gattStates.get(mac);
        return state == null ? 0 : state;
    }

    /** Returns 0 when the scan started, 1 when it could not. */
    public int startScan(final ScanCallback callback) {
        stopScan(callback);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                callback.onScanResult(device, rssi, scanRecord);
            }
        };
        return adapter != null && adapter.startLeScan(leScanCallback) ? 0 : 1;
    }

    /** Stops the running scan, whichever callback started it. */
    public int stopScan(ScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
        return 0;
    }

    public boolean connect(String mac) {
        return connectDevice(mac);
    }

    /** Keeps the device in the list and connects it. */
    public boolean pair(String mac) {
        addDevice(mac);
        return connect(mac);
    }

    public void disconnect(String mac) {
        disconnectDevice(mac);
    }

    public boolean isConnected(String mac) {
        return isDeviceConnected(mac);
    }

    public synchronized void addDevice(String mac) {
        if (!devices.contains(mac)) {
            devices.add(mac);
        }
    }

    /** Drops the device from the list and ends its link. */
    public void removeDevice(String mac) {
        synchronized (this) {
            devices.remove(mac);
        }
        disconnect(mac);
    }

    public synchronized void clearDevices() {
        devices.clear();
    }

    /** Connects every listed device that is neither connected nor connecting. */
    public void connectDevices() {
        for (String mac : new ArrayList<>(devices)) {
            if (getConnectState(mac) == 4) {
                connect(mac);
            }
        }
    }

    /**
     * Opens the GATT link to mac. Once its services are discovered, api.createCommunication(mac)
     * runs and state 2 is reported; a link that is not up within the connect timeout is closed and
     * reported as 4.
     */
    public boolean openGatt(final String mac, CommunicationApi api) {
        communicationApi = api;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothGatt opened = null;
        if (adapter != null && adapter.isEnabled()) {
            closeGatt(mac);
            opened = adapter.getRemoteDevice(mac).connectGatt(this, autoReconnect, gattCallback);
        }
        final BluetoothGatt gatt = opened;
        if (gatt == null) {
            setConnectState(mac, 4);
            return false;
        }
        gatts.put(mac, gatt);
        setConnectState(mac, 3);
        handler.postDelayed(new Runnable() {
            public void run() {
                if (gatts.get(mac) == gatt && getConnectState(mac) == 3) {
                    release(mac);
                }
            }
        }, connectTimeout);
        return true;
    }

    public void closeGatt(String mac) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt != null) {
            gatt.disconnect();
            release(mac);
        }
    }

    public void closeAllGatts() {
        for (String mac : new ArrayList<>(gatts.keySet())) {
            closeGatt(mac);
        }
    }

    public BluetoothGattCharacteristic getCharacteristic(String mac, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt = gatts.get(mac);
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    public boolean enableNotification(String mac, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(mac, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        BluetoothGatt gatt = gatts.get(mac);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        return gatt.setCharacteristicNotification(characteristic, true);
    }

    public boolean writeCharacteristic(String mac, BluetoothGattCharacteristic characteristic, byte[] value) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    private void setConnectState(String mac, int state) {
        connectStates.put(mac, state);
        if (connectStateCallback != null) {
            connectStateCallback.onConnectStateChanged(mac, state);
        }
    }

    /** Closes the link once and reports it as disconnected. */
    private void release(String mac) {
        BluetoothGatt gatt = gatts.remove(mac);
        if (gatt == null) {
            return;
        }
        gatt.close();
        gattStates.remove(mac);
        if (communicationApi != null) {
            communicationApi.removeCommunication(mac);
        }
        setConnectState(mac, 4);
        onDeviceDisconnected(mac);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            if (gatts.get(mac) != gatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gattStates.put(mac, 2);
                gatt.discoverServices();
            } else if (newState != BluetoothProfile.STATE_CONNECTING) {
                release(mac);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mac = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS && gatts.get(mac) == gatt) {
                gattStates.put(mac, 8);
                if (communicationApi != null) {
                    communicationApi.createCommunication(mac);
                }
                setConnectState(mac, 2);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onDataReceived(gatt.getDevice().getAddress(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onDataWritten(gatt.getDevice().getAddress(), characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onDataChanged(gatt.getDevice().getAddress(), characteristic.getValue());
        }
    };
}
