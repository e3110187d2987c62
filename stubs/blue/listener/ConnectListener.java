// Stand-in for the Bluetooth library's connect listener: only the members this app calls.
package blue.listener;

public interface ConnectListener {
    /** Connect started. */
    void onConnectStart();

    /** Connecting. */
    void onConnecting();

    /** Connected to the device with this name. */
    void onConnectSuccess(String name);

    /** Connect failed. */
    void onConnectFailed();

    void onError(Exception e);
}
