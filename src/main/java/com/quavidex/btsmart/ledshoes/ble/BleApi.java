package com.quavidex.btsmart.ledshoes.ble;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;

public class BleApi extends BlePublicApi {
	private static final String LOG_TAG = "BlePublicApi";
	public static final String VERSION_NAME = "V1.0.0";

	private static final boolean ENABLE_FLAG_ONE = true;
	private static final boolean ENABLE_FLAG_TWO = true;

	private static final int CONNECT_TIMEOUT_MS = 10000;

	private final IBinder binder = new LocalBinder();
	BleCommunication bleConnector;
	private BleCallback callback;

	public void setCallback(BleCallback callback) {
		this.callback = callback;
	}

	/**
	 * Lets a client in the same process get this service instance directly after binding.
	 */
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
		super.onCreate();

		// Settings go to the base class before the connector is built.
		super.setScanCompat(ENABLE_FLAG_ONE);
		super.setHeartbeatEnabled(ENABLE_FLAG_TWO);
		// Ten seconds.
		super.setConnectTimeout(CONNECT_TIMEOUT_MS);
		super.setAutoReconnect(false);
		super.setHeartbeatInterval(20);

		bleConnector = new BleCommunication(this);
	}

	@Override
	public void disconnectDevice(final String strMac) {
		bleConnector.disconnect(strMac);
	}

	@Override
	public void disconnectAllDevices() {
		bleConnector.disconnectAll();
	}

	@Override
	public boolean connectDevice(final String strMac) {
		return bleConnector.connect(strMac);
	}

	@Override
	public boolean isDeviceConnected(final String strMac) {
		return bleConnector.isConnected(strMac);
	}

	@Override
	public void onDeviceDisconnected(final String strMac) {
		// Events that arrive while no callback is set are dropped.
		if (callback != null) {
			callback.onDisconnected(strMac);
		}
	}

	@Override
	public void onDataReceived(final String strMac, final byte[] hexValue) {
		if (callback != null) {
			callback.onDataReceived(strMac, hexValue);
		}
	}

	@Override
	public void onDataWritten(final String strMac, final byte[] rssi, final int status) {
		if (callback != null) {
			callback.onDataWritten(strMac, rssi, status);
		}
	}

	@Override
	public void onDataChanged(final String strMac, final byte[] data) {
		if (callback != null) {
			callback.onDataChanged(strMac, data);
		}
	}

}
