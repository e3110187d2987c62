// Stand-in for the Bluetooth library's discovery listener: only the members this app calls.
package blue.listener;

import java.util.List;

import blue.device.BlueDevice;

public interface DiscoveryListener {
    /** Discovery started. */
    void onStart();

    /** A device was found (once per address per round). */
    void onFound(BlueDevice device);

    /** Discovery finished: every device found this round, and the adapter's bonded devices. */
    void onFinish(List<BlueDevice> all, List<BlueDevice> bonded);

    void onError(Exception e);
}
