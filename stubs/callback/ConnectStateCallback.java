package callback;

/**
 * Small stand-in for the outside BLE library's connection-state listener. State codes: 2 connected,
 * 3 connecting, 4 disconnected or failed.
 */
public interface ConnectStateCallback {
    void onConnectStateChanged(String address, int state);
}
