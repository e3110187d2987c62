// Stand-in for the Bluetooth library's receive listener: only the members this app calls.
package blue.listener;

public interface ReceiveListener {
    /** A line was received (without its line end). */
    void b(String line);

    /** Connection lost. */
    void b(Exception e);

    void a(Exception e);
}
