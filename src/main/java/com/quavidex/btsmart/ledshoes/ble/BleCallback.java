package com.quavidex.btsmart.ledshoes.ble;

import android.os.Handler;
import android.os.Message;

/**
 * Receives BleApi's device events and passes each to the handler set by BleConnector, if any:
 * what is the event, arg1 the write status, obj the bytes, and the data bundle holds "mac".
 */
public class BleCallback {
    public static final int MSG_DISCONNECTED = 0;
    public static final int MSG_DATA_RECEIVED = 1;
    public static final int MSG_DATA_WRITTEN = 2;
    public static final int MSG_DATA_CHANGED = 3;

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void onDisconnected(String mac) {
        post(MSG_DISCONNECTED, mac, null, 0);
    }

    public void onDataReceived(String mac, byte[] data) {
        post(MSG_DATA_RECEIVED, mac, data, 0);
    }

    public void onDataWritten(String mac, byte[] data, int status) {
        post(MSG_DATA_WRITTEN, mac, data, status);
    }

    public void onDataChanged(String mac, byte[] data) {
        post(MSG_DATA_CHANGED, mac, data, 0);
    }

    private void post(int what, String mac, byte[] data, int status) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, status, 0, data);
            msg.getData().putString("mac", mac);
            msg.sendToTarget();
        }
    }
}
