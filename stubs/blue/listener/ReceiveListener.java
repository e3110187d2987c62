// Stand-in for the Bluetooth library's receive listener: only the members this app calls.
package blue.listener;

public interface ReceiveListener {
    /** A line was received (without its line end). */
    void onReceive(String line);

    /** Connection lost. */
    void onConnectionLost(Exception e);

    void onError(Exception e);
}
