// Stand-in for the Bluetooth library's device wrapper: only the members this app calls.
package blue.device;

import android.bluetooth.BluetoothDevice;

public class BlueDevice {
    public final BluetoothDevice device;
    public final String address;
    public final String name;

    public BlueDevice(BluetoothDevice device) {
        this.device = device;
        this.address = device.getAddress();
        this.name = null;
    }

    public BlueDevice(String address, String name) {
        this.device = null;
        this.address = address;
        this.name = name;
    }

    /** The device's address. */
    public String getAddress() {
        return address;
    }

    /** The device's name, read from the device each time (names may arrive late); "" when unknown. */
    public String getName() {
        String n = device != null ? device.getName() : name;
        return n == null ? "" : n;
    }
}
