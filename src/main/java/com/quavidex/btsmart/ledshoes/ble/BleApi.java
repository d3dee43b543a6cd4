/*
 * A bound service that configures the base BLE layer on creation and hands connect, disconnect and
 * status queries to a BleCommunication instance. Disconnect and data events from the base layer
 * are forwarded to one optional BleCallback. A client binds, calls getService on the returned
 * LocalBinder, then sets the callback. Events that arrive before a callback is set are dropped.
 */
package com.quavidex.btsmart.ledshoes.ble;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;

public class BleApi extends BlePublicApi {
	private static final String LOG_TAG = "BlePublicApi";
	public static final String VERSION_NAME = "V1.0.0";

	private static final boolean SCAN_COMPAT = true;
	private static final boolean HEARTBEAT_ENABLED = true;

	private static final int CONNECT_TIMEOUT_MS = 10000;

	/**
	 * A single binder serves every client, and each binder returns this same service instance.
	 */
	private final IBinder binder = new LocalBinder();
	BleCommunication bleCommunication;
	private BleCallback callback;

	public void setCallback(BleCallback callback) {
		this.callback = callback;
	}

	public class LocalBinder extends Binder {
		public BleApi getService() {
			return BleApi.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(LOG_TAG, "onbind");
		return binder;
	}

	@Override
	public void onCreate() {
		// The base class is initialised before its settings are changed.
		super.onCreate();

		super.setScanCompat(SCAN_COMPAT);
		super.setHeartbeatEnabled(HEARTBEAT_ENABLED);
		// 10000 ms gives a ten-second connect timeout.
		super.setConnectTimeout(CONNECT_TIMEOUT_MS);
		super.setAutoReconnect(false);
		super.setHeartbeatInterval(20);

		// The connection methods below use this field, so they depend on onCreate having run.
		bleCommunication = new BleCommunication(this);
	}

	@Override
	public void disconnectDevice(final String strMac) {
		bleCommunication.disconnect(strMac);
	}

	@Override
	public void disconnectAllDevices() {
		bleCommunication.disconnectAll();
	}

	@Override
	public boolean connectDevice(final String strMac) {
		return bleCommunication.connect(strMac);
	}

	@Override
	public boolean isDeviceConnected(final String strMac) {
		return bleCommunication.isConnected(strMac);
	}

	@Override
	public void onDeviceDisconnected(final String strMac) {
		// The callback is optional. With none set, the event is silently discarded, and the same
		// holds for each forwarding method below.
		if (callback != null) {
			callback.onDisconnected(strMac);
		}
	}

	@Override
	public void onDataReceived(final String strMac, final byte[] data) {
		if (callback != null) {
			callback.onDataReceived(strMac, data);
		}
	}

	@Override
	public void onDataWritten(final String strMac, final byte[] data, final int status) {
		if (callback != null) {
			callback.onDataWritten(strMac, data, status);
		}
	}

	@Override
	public void onDataChanged(final String strMac, final byte[] data) {
		if (callback != null) {
			callback.onDataChanged(strMac, data);
		}
	}

}
