/*
 * Holds the GATT characteristics of one device link. Slot 0 takes the pairing characteristic and
 * slots 1 to 4 the default service, as ChannelRegistry fills them, plus a music-fade
 * characteristic set after construction. Fields 0 to 4 are package-visible, so code in this
 * package can read them without the getters.
 */
package com.quavidex.btsmart.ledshoes.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class CommunicationChannel {

    BluetoothGattCharacteristic characteristic0, characteristic1, characteristic2, characteristic3, characteristic4;

    private BluetoothGattCharacteristic musicFadeCharacteristic;

    public BluetoothGattCharacteristic getMusicFadeCharacteristic() {
        return musicFadeCharacteristic;
    }

    public CommunicationChannel(BluetoothGattCharacteristic characteristic1, BluetoothGattCharacteristic characteristic2,
                                BluetoothGattCharacteristic characteristic3, BluetoothGattCharacteristic characteristic4,
                                BluetoothGattCharacteristic characteristic0) {
        super();
        // Argument order differs from slot order: the first four arguments fill slots 1 to 4 and
        // the fifth goes to slot 0.
        this.characteristic1 = characteristic1;
        this.characteristic2 = characteristic2;
        this.characteristic3 = characteristic3;
        this.characteristic4 = characteristic4;
        this.characteristic0 = characteristic0;
    }

    public CommunicationChannel(BluetoothGattCharacteristic characteristic0) {
        // Only slot 0 is set; slots 1 to 4 and music-fade stay null until their setters are
        // called.
        this.characteristic0 = characteristic0;

    }


    public BluetoothGattCharacteristic getCharacteristic0() {
        return characteristic0;
    }

    public void setCharacteristic0(BluetoothGattCharacteristic characteristic0) {
        this.characteristic0 = characteristic0;
    }

    public BluetoothGattCharacteristic getCharacteristic4() {
        return characteristic4;
    }

    public void setCharacteristic4(BluetoothGattCharacteristic characteristic4) {
        this.characteristic4 = characteristic4;
    }


    public BluetoothGattCharacteristic getCharacteristic1() {
        return characteristic1;
    }

    public void setCharacteristic1(BluetoothGattCharacteristic characteristic) {
        this.characteristic1 = characteristic;
    }

    public BluetoothGattCharacteristic getCharacteristic2() {
        return characteristic2;
    }

    public void setCharacteristic2(BluetoothGattCharacteristic characteristic) {
        this.characteristic2 = characteristic;
    }

    public BluetoothGattCharacteristic getCharacteristic3() {
        return characteristic3;
    }

    public void setCharacteristic3(BluetoothGattCharacteristic characteristic) {
        this.characteristic3 = characteristic;
    }

    public void setMusicFadeCharacteristic(BluetoothGattCharacteristic musicFadeCharacteristic) {
        // ChannelRegistry calls this right after the five-argument constructor.
        this.musicFadeCharacteristic = musicFadeCharacteristic;
    }
}
