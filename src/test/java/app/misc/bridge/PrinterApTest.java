/*
 * Robolectric tests of the printer Wi-Fi setup flow. Each test opens MainActivity as a Page,
 * starts a PrinterSetupServer and points ConnectDeviceHelper at it, then controls the shadow Wi-Fi
 * manager's saved networks, scan results and connection. Tests send message type 10 with a start
 * or stop command, then check the replies of types 10 and 4, the networks the app adds and the
 * posts the server received. joinTheAccessPoint does the phone's part of joining once the app has
 * added the printer's network.
 */
package app.misc.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;

import com.nordenia.tdprint.Page;
import com.nordenia.tdprint.WifiSetupTest;
import com.nordenia.tdprint.activity.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import app.bluetooth.PrefsUtil;
import app.bluetooth.WifiScanner;
import printer.PrinterSetupServer;

@RunWith(RobolectricTestRunner.class)
public class PrinterApTest {
    /**
     * The setup command: home network name and password, the printer's access-point name, and cmd;
     * stopBeforeJoining reuses it with cmd set to stop.
     */
    static final String START = "{\"SSID\":\"Home\",\"Password\":\"pw\",\"deviceSSID\":\"Exmpl_3d_P1\",\"cmd\":\"start\"}";
    /**
     * The access-point SSID as WifiConfiguration stores it, wrapped in double quotes.
     */
    static final String AP = "\"Exmpl_3d_P1\"";
    Page page;
    PrinterSetupServer printer;
    ShadowWifiManager wifi;

    @Before
    public void setUp() throws Exception {
        page = WifiSetupTest.open(Robolectric.buildActivity(MainActivity.class).setup().get());
        printer = new PrinterSetupServer("P123", "X1");
        // start returns the server's address, which the helper then uses as its setup URL.
        ConnectDeviceHelper.setWifiUrl = printer.start();
        wifi = shadowOf(WifiScanner.getInstance().wifiManager);
        for (WifiConfiguration c : WifiScanner.getInstance().wifiManager.getConfiguredNetworks()) {
            WifiScanner.getInstance().wifiManager.removeNetwork(c.networkId); // the phone knows no network yet
        }
        WifiScanner.getInstance().scanResults = null; // and has scanned none
        // Two networks in range: the secured home network on 2437 MHz and the open access point on
        // 2412 MHz; the first test expects these values in the printer's post.
        wifi.setScanResults(Arrays.asList(WifiSetupTest.net("Home", "[WPA2-PSK-CCMP][ESS]", 2437), WifiSetupTest.net("Exmpl_3d_P1", "[ESS]", 2412)));
    }

    @After
    public void tearDown() {
        // Stopped after every test, so the next setUp starts a fresh server.
        printer.stop();
    }

    /**
     * The saved network for the printer's access point; null before the app adds it and after the
     * app removes it.
     */
    WifiConfiguration joined() {
        return WifiScanner.getInstance().wifiManager.getConfiguredNetworks().stream()
                .filter(c -> AP.equals(c.SSID)).findFirst().orElse(null);
    }

    /**
     * A WifiInfo that reports the given SSID and network id, used both as the shadow's connection
     * and as the scanner's recorded one.
     */
    static WifiInfo on(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        return info;
    }

    /** The phone joins the network the app adds for the printer's access point. */
    void joinTheAccessPoint() {
        // Waits up to 6000 ms for the app to add the access point, so joined() is non-null in the
        // next line.
        Page.idleUntil(() -> joined() != null, 6000);
        wifi.setConnectionInfo(on("Exmpl_3d_P1", joined().networkId));
        // Also reports Wi-Fi as connected through ConnectivityManager, so checks on either the
        // Wi-Fi info or the network state see the join.
        shadowOf((ConnectivityManager) WifiScanner.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void connectThroughThePrintersAccessPoint() {
        // A saved home network, its SSID quoted like the saved SSIDs the app compares against.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        int homeId = WifiScanner.getInstance().wifiManager.addNetwork(home);
        assertEquals(0, homeId); // its first network, the one it was on when the scanner started
        // Records Home as the current connection, so the flow has a network to go back to at the
        // end.
        WifiScanner.getInstance().connectionInfo = on("Home", homeId);
        page.send(10, START);
        joinTheAccessPoint();

        // The type 10 reply carries the number and type the server was built with, and arrives
        // within 15 s.
        assertEquals("{\"devnum\":\"P123\",\"devtype\":\"X1\"}", page.await(10, 15000));
        assertEquals(homeId, (int) wifi.getLastEnabledNetwork().first); // the phone goes back to it
        // The printer got one post with the home network's name and password, plus the frequency
        // and capabilities from the scan results.
        assertEquals("{ssid=Home, password=pw, frequency=2437, encryption=[WPA2-PSK-CCMP][ESS]}",
                printer.posts.get(0).toString());
        // Preferences are read through the helper's own context: the last searched network, and
        // the password stored under the network's name.
        Context kept = ConnectDeviceHelper.getInstance().context;
        assertEquals("Home", PrefsUtil.getPreference(kept, "wifi_search", ""));
        assertEquals("pw", PrefsUtil.getPreference(kept, "Home", ""));
        assertEquals(null, joined()); // the printer's network is forgotten
    }

    @Test
    public void homeNetworkOutOfRangeEndsTheConnection() {
        // Only the access point is in range, so the home network cannot be found.
        wifi.setScanResults(Arrays.asList(WifiSetupTest.net("Exmpl_3d_P1", "[ESS]", 2412)));
        page.send(10, START);
        joinTheAccessPoint();
        // A type 4 reply with empty data ends the attempt, and nothing reaches the printer.
        assertEquals("", page.await(4, 15000));
        assertTrue(printer.posts.isEmpty());
    }

    @Test
    public void stopBeforeJoining() {
        // Start, then stop at once, before any join can happen.
        page.send(10, START);
        page.send(10, START.replace("start", "stop"));
        // Waits for a ThreadManager log line saying the work completed, so the checks run after
        // the background task has ended.
        Page.idleUntil(() -> ShadowLog.getLogsForTag("ThreadManager").stream()
                .anyMatch(log -> log.msg.contains("completed")), 5000);
        assertEquals(null, joined());
        assertTrue(printer.posts.isEmpty());
    }

    @Test
    public void printerAnswers() throws Exception {
        // checkStatus is private, so it is called by reflection with the printer's raw answer.
        Method check = ConnectDeviceHelper.class.getDeclaredMethod("checkStatus", String.class);
        check.setAccessible(true);
        ConnectDeviceHelper helper = ConnectDeviceHelper.getInstance();
        // status=0 with number, type and ssid counts as success.
        assertEquals(true, check.invoke(helper, "status=0&devnum=P1&devtype=X1&ssid=Home"));
        assertEquals(false, check.invoke(helper, "status=1&devnum=P1&devtype=X1&ssid=Home")); // not yet: no report
        // None of these is a success, and none may send a type 4 message: await comes back empty
        // each time.
        for (String answer : new String[]{"status=0&devnum=P1&devtype=X1", "status=-1", "status=7", "", "<html>"}) {
            assertEquals(false, check.invoke(helper, answer));
            assertEquals("", page.await(4, 2000));
        }
        // Runs anything still queued on the main looper, so a late type 4 message would show up in
        // received.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.received.stream().anyMatch(b -> b.getMsgType() == 4));
    }
}
