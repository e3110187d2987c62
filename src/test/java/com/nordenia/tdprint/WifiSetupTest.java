/*
 * Robolectric tests of the printer Wi-Fi setup that the web page drives through numbered messages:
 * listing nearby networks, reading the current one, scanning for printers over Wi-Fi and Bluetooth
 * discovery until stopped, and sending the home network to a printer over a Bluetooth socket.
 * Shadows play the radios: ShadowWifiManager supplies scan results, ACTION_FOUND broadcasts add
 * Bluetooth devices, and the socket's piped streams carry lines both ways. WifiScanner and
 * BlueDeviceManager are singletons that outlive each test, so tearDown ends any scan thread and
 * connect first waits for the previous socket to close.
 */
package com.nordenia.tdprint;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.location.LocationManager;
import android.net.wifi.*;
import android.os.Looper;
import android.provider.Settings;

import com.calypso.bluelib.manage.BlueManager;
import com.nordenia.tdprint.activity.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import app.bluetooth.BlueDeviceManager;
import app.bluetooth.WifiScanner;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    /**
     * The page's connect request: the home network to join, the printer's Bluetooth name and the
     * command; tests change the device name, or start to stop, with replace.
     */
    static final String START = "{\"SSID\":\"Home\",\"Password\":\"pw\",\"deviceSSID\":\"Grasp_BT_1\",\"cmd\":\"start\"}";
    /**
     * Static, so every found device in the JVM gets a new address: the first ends in 01 and the
     * tenth in 0A.
     */
    static int devices;
    Application app;
    MainActivity main;
    Page page;
    ShadowWifiManager wifi;
    Thread scan;

    /** MainActivity with the page in it (View.post runs once attached), Wi-Fi and location granted. */
    public static Page open(MainActivity main) {
        Page page = new Page(main);
        shadowOf(main.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);
        return page;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = open(main);
        gps(true);
        // The shadow of the same WifiManager that WifiScanner holds, so results set here are the
        // ones its scans read.
        wifi = shadowOf(WifiScanner.getInstance().wifiManager);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (scan != null) { // a stopped scan thread ends after its sleep: end it now
            scan.interrupt();
            scan.join(2000);
        }
    }

    void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    public static ScanResult net(String ssid, String capabilities, int frequency) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = capabilities;
        r.frequency = frequency;
        return r;
    }

    void scanResults(String... ssids) {
        List<ScanResult> list = new ArrayList<>();
        for (String s : ssids) {
            // Every network is an open 2.4 GHz one; only the SSIDs vary.
            list.add(net(s, "[ESS]", 2412));
        }
        wifi.setScanResults(list);
    }

    /**
     * Sends the broadcast that discovery would send, then idles the main looper so the app's
     * receiver has run before this returns.
     */
    void found(String name) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(String.format("00:11:22:33:44:%02X", ++devices));
        shadowOf(d).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first list the page receives. The scan thread is read only after that reply,
     * once the start has been handled, and is kept so tests and tearDown can join it.
     */
    String startScan() {
        page.send(8, "start");
        String first = page.await(8, 3000);
        scan = WifiScanner.getInstance().scanThread;
        return first;
    }

    /** Bluetooth discovery finds the printer, then the scan stops. */
    void discover(String name) {
        // Empty Wi-Fi results, so the printer can only come from Bluetooth.
        scanResults();
        startScan();
        found(name);
        page.send(8, "stop");
    }

    BlueManager blue() {
        return BlueDeviceManager.getInstance().blueManager;
    }

    boolean received(int type) {
        // Idles first, so replies still queued on the main looper are counted.
        idle();
        return page.received.stream().anyMatch(b -> b.getMsgType() == type);
    }

    /** The page asks to connect the Bluetooth printer: the line the app sends it over the new link. */
    String connect() throws IOException {
        // Waits for any earlier link to close, or else the check below for a non-null socket would
        // pass on the old one.
        Page.idleUntil(() -> blue().socket == null, 2000);
        ShadowBluetoothDevice.reset(); // Robolectric keeps one socket for every device: a new link gets a new one
        page.send(10, START);
        Page.idleUntil(() -> blue().socket != null, 3000);
        // What the app writes arrives on this pipe; readLine blocks, so the wait below makes sure
        // bytes are there before reading.
        PipedInputStream sink = shadowOf(blue().socket).getOutputStreamSink();
        Page.idleUntil(() -> available(sink), 3000);
        return new BufferedReader(new InputStreamReader(sink, StandardCharsets.UTF_8)).readLine();
    }

    /**
     * Wraps IOException in an AssertionError so the check can be used inside an idleUntil
     * condition, which cannot throw checked exceptions.
     */
    static boolean available(InputStream in) {
        try {
            return in.available() > 0;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    void answer(String line) throws IOException {
        // Bytes written here are what the app reads from the socket, and the newline ends the
        // printer's reply line.
        OutputStream feeder = shadowOf(blue().socket).getInputStreamFeeder();
        feeder.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        feeder.flush();
    }

    @Test
    public void wifiList() {
        scanResults("Home", "Exmpl_3d_A");
        page.send(3, "");
        // Every SSID in the results comes back, in order, printer or not.
        assertEquals("[\"Home\",\"Exmpl_3d_A\"]", page.await(3, 3000));
    }

    @Test
    public void wifiListAsksForPermissionsThenGps() {
        scanResults("Home");
        // With the permissions denied, the list request first asks for them and shows a toast.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_WIFI_STATE);
        page.send(3, "");
        Page.idleUntil(() -> shadowOf(main).getLastRequestedPermission() != null, 3000);
        idle();
        assertEquals("请打开权限，体验完整功能", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        shadowOf(app).clearNextStartedActivities();
        // new int[3] holds three zeros, which is PERMISSION_GRANTED for each of the three
        // permissions, so the app goes on and sends the list.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        assertEquals("[\"Home\"]", page.await(3, 3000));

        // With GPS off the page gets message 4 with a failure text, and a dialog whose confirm
        // button opens the location settings.
        gps(false);
        page.send(3, "");
        assertEquals("打开失败", page.await(4, 3000));
        Page.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        StartTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // the settings open from WifiScanner's context: the first Application of the JVM, with its own instrumentation
        ActivityThread thread = ReflectionHelpers.getField(
                ((Application) WifiScanner.getInstance().context).getBaseContext(), "mMainThread");
        Intent started = ReflectionHelpers.callInstanceMethod(Shadow.extract(thread.getInstrumentation()),
                "getNextStartedActivity");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
    }

    @Test
    public void currentWifi() {
        // The SSID reaches the page as a JSON string, hence the quotes.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        wifi.setConnectionInfo(info);
        page.send(9, "");
        assertEquals("\"Home\"", page.await(9, 3000));
    }

    @Test
    public void scanListsPrintersOverWifiAndBluetoothUntilStopped() throws InterruptedException {
        // Of these results only Exmpl_3d_A is reported as a printer; the bare Exmpl_3d, Home and
        // xExmpl_3d_B are not.
        scanResults("Exmpl_3d_A", "Exmpl_3d", "Home", "xExmpl_3d_B");
        assertEquals("[\"Exmpl_3d_A\"]", startScan());
        // Of the Bluetooth names, Grasp_BT_1 and MyGrasp are kept and Printer is not; the second
        // Grasp_BT_1, at a new address, adds no second entry.
        found("Grasp_BT_1");
        found("Printer");
        found("MyGrasp");
        found("Grasp_BT_1"); // another device of the same name
        scanResults("Exmpl_3d_A", "Exmpl_3d_C");
        // The next report gives the earlier Wi-Fi entry, then the Bluetooth printers, then the new
        // Wi-Fi one, each name once.
        assertEquals("[\"Exmpl_3d_A\",\"Grasp_BT_1\",\"MyGrasp\",\"Exmpl_3d_C\"]", page.await(8, 6000));

        // After stop, discovery ends, the scan thread finishes after its sleep, and no further
        // list reaches the page.
        page.send(8, "stop");
        Page.idleUntil(() -> !WifiScanner.getInstance().scanning, 2000);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        scan.join(6000);
        assertFalse(scan.isAlive());
        assertFalse(received(8));
    }

    @Test
    public void scanReopenedWhileTheOldThreadSleepsRunsAlone() throws InterruptedException {
        scanResults("Exmpl_3d_A");
        startScan();
        // Kept so that, once it wakes after the second scan has started, it can be checked that it
        // ends without stopping the new scan.
        Thread old = scan;
        page.send(8, "stop");
        Page.idleUntil(() -> !WifiScanner.getInstance().scanning, 2000);
        startScan();
        old.join(7000); // it wakes after 5 s
        assertFalse(old.isAlive());
        assertTrue(WifiScanner.getInstance().scanning);
        page.send(8, "stop");
        Page.idleUntil(() -> !WifiScanner.getInstance().scanning, 2000);
    }

    @Test
    public void scanRoundLimits() throws InterruptedException {
        scanResults("Exmpl_3d_A");
        startScan();
        // Bluetooth: the first round and three more
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Each pass ends a discovery round by hand; four rounds run in all, and after the fourth
        // no new discovery starts.
        for (int round = 1; round <= 4; round++) {
            assertTrue(adapter.isDiscovering());
            adapter.cancelDiscovery();
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            idle();
        }
        assertFalse(adapter.isDiscovering());
        // Wi-Fi: ten rounds. Skip ahead: after this sleep the count is 9, the last round's.
        WifiScanner.getInstance().scanCount = 8;
        // Waits for the last round's list; the thread then ends by itself and scanning turns false
        // without a stop.
        page.await(8, 6000);
        scan.join(6000);
        assertFalse(scan.isAlive());
        assertFalse(WifiScanner.getInstance().scanning);
        assertFalse(received(8));
    }

    @Test
    public void connectOverBluetooth() throws IOException {
        discover("Grasp_BT_1");
        // The app sends the network as one line. The printer answers status 1 with its uuid and
        // type, which reach the page as devnum and devtype, and the link then closes.
        assertEquals("setwifi-ssid:Home-password:pw", connect());
        answer("status:1&uuid:P123&type:X1");
        assertEquals("{\"devnum\":\"P123\",\"devtype\":\"X1\"}", page.await(10, 3000));
        Page.idleUntil(() -> blue().socket == null, 2000);
    }

    @Test
    public void linkLostAfterANewScanReportsNoDeviceUntilFoundAgain() throws IOException {
        discover("Grasp_BT_1");
        connect();
        startScan(); // empties the device list
        shadowOf(blue().socket).getInputStreamFeeder().close(); // the printer drops the link
        // The link drops after the new scan has emptied the device list, so the page gets the
        // no-device error; once the device is found again, a fresh connect works.
        assertEquals("Error: No Dev", page.await(4, 3000));
        found("Grasp_BT_1");
        assertEquals("setwifi-ssid:Home-password:pw", connect());
        page.send(8, "stop");
        // Stops both the scan and the link, so no thread or socket outlives the test.
        page.send(10, START.replace("start", "stop"));
        Page.idleUntil(() -> blue().socket == null, 2000);
    }

    @Test
    public void bluetoothErrorsAndStop() throws IOException {
        discover("Grasp_BT_1");
        // A name that is not among the discovered devices gets the no-device error.
        page.send(10, START.replace("Grasp_BT_1", "Grasp_BT_9"));
        assertEquals("Error: No Dev", page.await(4, 3000));
        connect();
        // Status 0 is reported as a Wi-Fi connect error.
        answer("status:0");
        assertEquals("Error:WifiConnectError", page.await(4, 3000));
        connect();
        // Status 1 with no type is reported as a data error.
        answer("status:1&uuid:P123");
        assertEquals("Error:Data Error", page.await(4, 3000));
        connect();
        page.send(10, START.replace("start", "stop"));
        Page.idleUntil(() -> blue().socket == null, 2000);
    }
}
