package callback;

import android.bluetooth.BluetoothDevice;

/**
 * Small stand-in for the outside BLE library's scan listener: one call per advertisement seen.
 */
public interface ScanCallback {
    void onScanResult(BluetoothDevice device, int rssi, byte[] data);
}
