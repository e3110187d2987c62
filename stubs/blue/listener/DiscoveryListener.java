// Stand-in for the Bluetooth library's discovery listener: only the members this app calls.
package blue.listener;

import java.util.List;

import blue.device.BlueDevice;

public interface DiscoveryListener {
    /** Discovery started. */
    void c();

    /** A device was found (once per address per round). */
    void a(BlueDevice device);

    /** Discovery finished: every device found this round, and the adapter's bonded devices. */
    void a(List<BlueDevice> all, List<BlueDevice> bonded);

    void a(Exception e);
}
