/*
 * Keeps one CommunicationChannel per device address for the BLE library's CommunicationApi; every
 * map access goes through synchronized methods, so concurrent callers are serialised on the
 * registry's monitor. createCommunication looks up the pairing characteristic, four
 * default-service characteristics and the music-fade characteristic for an address. It also
 * enables notification on music-fade, then stores the built channel, replacing any earlier one for
 * that address. isCommunicationReady reports true only when Bluetooth state is 0, GATT state is 8
 * and a channel is stored.
 */
package com.quavidex.btsmart.ledshoes.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.CommunicationApi;

import java.util.HashMap;
import java.util.Map;

public class ChannelRegistry implements CommunicationApi {

    private static final String TAG = "Communciation";
    BleApi bleApi;
    private Map<String, CommunicationChannel> channelMap = new HashMap<>();


    @Override
    public Object getCommunication(String address) {
        return this.getChannel(address);
    }



    public ChannelRegistry(BleApi bleApi){
        this.bleApi = bleApi;
    }

    private synchronized void addChannel(String addr, CommunicationChannel communicationChannel) {

        // A null address or channel is logged and nothing is stored; a second put for the same
        // address replaces the first.
        if (addr != null && communicationChannel != null)
            channelMap.put(addr, communicationChannel);
        else
            Log.e(TAG, "addCommunicationChannel addr == null || channel == null");
    }


    public synchronized void removeChannel(String addr) {
        if (addr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        // Since addChannel never stores a null key, a null address finds nothing to remove.
        channelMap.remove(addr);
    }

    public synchronized CommunicationChannel getChannel(String address) {
        if (address == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }

        return channelMap.get(address);
    }

    public synchronized void clearChannels(){
        channelMap.clear();
    }

    @Override
    public void clear() {
        clearChannels();
    }

    @Override
    public void removeCommunication(String address) {
        removeChannel(address);
    }

    @Override
    public boolean createCommunication(String addr) {

        // The pairing characteristic is passed last to the constructor, which puts it in slot 0;
        // the four default-service characteristics fill slots 1 to 4.
        BluetoothGattCharacteristic pairCharacteristic = bleApi.getCharacteristic(addr, BleMessageType.UUID_SERVICE_PAIRS, BleMessageType.UUID_CHARACTERISTIC_PAIRS);

        BluetoothGattCharacteristic characteristic1 = bleApi.getCharacteristic(addr, BleMessageType.UUID_SERVICE_DEFAULT, BleMessageType.UUID_CHARACTERISTIC_DEFAULT_1);

        BluetoothGattCharacteristic characteristic2 = bleApi.getCharacteristic(addr, BleMessageType.UUID_SERVICE_DEFAULT, BleMessageType.UUID_CHARACTERISTIC_DEFAULT_2);

        BluetoothGattCharacteristic characteristic3 = bleApi.getCharacteristic(addr, BleMessageType.UUID_SERVICE_DEFAULT, BleMessageType.UUID_CHARACTERISTIC_DEFAULT_3);

        BluetoothGattCharacteristic characteristic4 = bleApi.getCharacteristic(addr, BleMessageType.UUID_SERVICE_DEFAULT, BleMessageType.UUID_CHARACTERISTIC_DEFAULT_4);

        // The notification result is only logged; the channel is built and stored whatever it is,
        // and the method returns true.
        boolean ret = bleApi.enableNotification(addr, BleMessageType.UUID_SERVICE_DEFAULT, BleMessageType.UUID_CHARACTERISTIC_MUSIC_FADE);
        BluetoothGattCharacteristic musicFadeCharacteristic = bleApi.getCharacteristic(addr, BleMessageType.UUID_SERVICE_DEFAULT, BleMessageType.UUID_CHARACTERISTIC_MUSIC_FADE);

        Log.e(TAG, "getCommunication: " + musicFadeCharacteristic + "musicFadeWrite" +ret );
        CommunicationChannel communicationChannel = new CommunicationChannel(characteristic1, characteristic2,
                characteristic3, characteristic4,
                pairCharacteristic);

        communicationChannel.setMusicFadeCharacteristic(musicFadeCharacteristic);


        addChannel(addr, communicationChannel);

        return true;
    }

    @Override
    public boolean isCommunicationReady(String addr) {

        boolean isReady = false;

        if (bleApi.getBluetoothState() == 0) {
            if (bleApi.getGattState(addr) == 8) {
                CommunicationChannel communicationChannel = getChannel(addr);

                if (communicationChannel != null) {
                    isReady = true;
                }
            }
        }

        return isReady;
    }
}
