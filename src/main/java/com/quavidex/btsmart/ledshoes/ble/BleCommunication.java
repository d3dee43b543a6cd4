/*
 * Thin facade over BleApi and a ChannelRegistry it builds from the same BleApi. connect passes the
 * registry to openGatt, and disconnect calls go straight to BleApi. Readiness needs Bluetooth
 * state 0, GATT state 8 and a stored channel for the address.
 */
package com.quavidex.btsmart.ledshoes.ble;

import android.util.Log;

public class BleCommunication {

    private static final String TAG = "CommunciationAllImp";

    BleApi bleApi;
    ChannelRegistry channelRegistry;

    public BleCommunication(BleApi bleApi) {
        this.bleApi = bleApi;
        this.channelRegistry = new ChannelRegistry(bleApi);
    }

    public synchronized Object getChannel(String addr, BleCallback bleCallback) {
        if (addr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }

        Object channel = null;
        // Only a BleMessageType callback gets the registry's channel; any other callback, or an
        // address without a channel, gives null.
        if (bleCallback instanceof BleMessageType)
            channel = channelRegistry.getChannel(addr);
        return channel;
    }

    public void reset() {

    }

    public void release(String addr) {
    }

    /**
     * Opens the GATT link through the library, which calls the registry's createCommunication once
     * services are discovered and removeCommunication when the link goes.
     */
    public boolean connect(String addr) {
        return bleApi.openGatt(addr, channelRegistry);
    }

    public void disconnect(String addr) {
        bleApi.closeGatt(addr);
    }

    public void disconnectAll() {
        bleApi.closeAllGatts();
    }

    public boolean isConnected(String addr) {
        return isReady(addr);
    }

    public boolean createChannel(String addr) {
        return channelRegistry.createCommunication(addr);
    }

    public boolean isReady(String addr) {
        boolean isReady = false;
        if (bleApi.getBluetoothState() == 0) {
            if (bleApi.getGattState(addr) == 8) {
                // The registry repeats both state checks before it looks up the channel, so this
                // call gives the same answer.
                isReady = channelRegistry.isCommunicationReady(addr);
            }
        } return isReady;
    }
}
