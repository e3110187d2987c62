// Stand-in for the Bluetooth library's connect listener: only the members this app calls.
package blue.listener;

public interface ConnectListener {
    /** Connect started. */
    void d();

    /** Connecting. */
    void b();

    /** Connected to the device with this name. */
    void a(String name);

    /** Connect failed. */
    void a();

    void a(Exception e);
}
