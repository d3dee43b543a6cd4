package com.quavidex.blelib.ble.bleapi;

/**
 * Small stand-in for the outside BLE library's channel hook. BlePublicApi calls createCommunication
 * once a device's services are discovered and removeCommunication when its link is gone.
 */
public interface CommunicationApi {
    Object getCommunication(String address);

    void clear();

    void removeCommunication(String address);

    boolean createCommunication(String address);

    boolean isCommunicationReady(String address);
}
