// Stand-in for the Bluetooth library's send listener: only the members this app calls.
package blue.listener;

public interface SendListener {
    /** Sent: the number of bytes written and the message text. */
    void onSuccess(int length, String text);

    /** Connection lost while sending. */
    void onConnectionLost(Exception e);

    /** Error (not connected). */
    void onError(Exception e);
}
