/*
 * Singleton that scans for and connects to Wi-Fi access points through WifiManager. toggleScan
 * runs a background loop that calls refreshScan and reports SSIDs with a fixed prefix to a
 * ScanListener, while scanAsync does a single refresh on the shared ThreadManager pool. Both entry
 * points first need GPS on and location permission, or the user is prompted and the call returns.
 * connectTo, removeNetwork and the network-id helpers build, add, enable or delete saved
 * configurations. scanResults and connectionInfo are shared fields that these methods read and
 * overwrite.
 */
package app.bluetooth;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;

import app.widget.dialog.DialogImpl;
import app.widget.dialog.DialogListener;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.HandlerAction;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import work.thread.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class WifiScanner implements HandlerAction {

    /**
     * Does not follow connection changes; getConnectionInfo gives the live value.
     */
    public WifiInfo connectionInfo;
    public WifiManager wifiManager;

    /**
     * Replaced on every refreshScan; the scan thread, scanAsync and findResult all read whichever
     * list was stored last.
     */
    public List<ScanResult> scanResults;

    /**
     * Written by toggleScan on the caller's thread and read by the scan loop, hence volatile.
     */
    public volatile boolean scanning = false;

    public volatile int scanCount = 0;

    public volatile Thread scanThread;

    /**
     * Read by the scan thread each round; cleared when scanning is closed, so no further SSIDs are
     * delivered.
     */
    public ScanListener scanListener;

    public WifiScanner() {
        wifiManager = (WifiManager) MyApplication.getInstance().
                getSystemService(Context.WIFI_SERVICE);
        // Captured once here. getNetworkId reports this snapshot until removeNetwork refreshes
        // it.
        connectionInfo = getConnectionInfo();
    }

    /**
     * Application context, used for the ConnectivityManager lookup and the location-settings
     * intent.
     */
    public Context context = MyApplication.getContext();


    /**
     * The holder class, and with it the instance, is initialised on the first getInstance call;
     * JVM class-initialisation rules keep two threads from building two instances.
     */
    public static class SingletonHolder {
        public static final WifiScanner instance = new WifiScanner();

        public static WifiScanner getInstance() {
            return instance;
        }
    }

    /**
     * 获取实例 (已实现单例模式)
     *
     * @return WifiScanner
     */
    public static WifiScanner getInstance() {
        return SingletonHolder.getInstance();
    }

    public final void requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // The outcome is only logged, and toggleScan has already returned by then, so the caller
        // has to call again after a grant.
        XXPermissions.with(MainActivity.instance).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> list, boolean b) {
                Log2.log("no granted " + list.toString());
            }

            @Override
            public void onGranted(List<String> list, boolean b) {
                Log2.log("granted " + list.toString());
            }
        });
    }


    /**
     * Wi-Fi is switched on first. startScan only requests a scan, so getScanResults returns the
     * list the system holds now, which may predate this request.
     */
    public void refreshScan() {
        enableWifi();
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();

    }

    public boolean hasPermissions() {
        return LocationUtil.hasLocationPermission(MyApplication.getContext());
    }

    /**
     * onSsidsFound runs on the background scan thread; onResultsFound is called from scanAsync's
     * ResultCallback.
     */
    public interface ScanListener {
        void onSsidsFound(List<String> ssids);

        void onResultsFound(List<ScanResult> results);
    }

    public void disconnectNetwork(int networkId) {
        // Disabling first keeps the system from reconnecting to this network right after the
        // disconnect.
        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }

    /**
     * Returns -1 when no info was captured, as WifiInfo does without a network; enableNetwork
     * treats -1 as nothing to enable.
     */
    public int getNetworkId() {

        if (connectionInfo == null) {
            return -1;
        } else {
            return connectionInfo.getNetworkId();
        }

    }

    public boolean isWifiConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only Wi-Fi type info is consulted, so a mobile-data connection gives false.
        if (mWiFiNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public boolean checkLocationEnabled() {
        if (LocationUtil.isGpsEnabled(MyApplication.getContext())) {
            return true;
        }
        // When GPS is off, the dialog is posted to run later and false returns at once, without
        // waiting for the user; confirm opens location settings, cancel does nothing.
        post(new Runnable() {
            @Override
            public void run() {

                DialogImpl builder = new DialogImpl(MainActivity.instance);
                builder.setMessage("关闭Gps可能获取不到wifi列表，是否去开启");
                builder.setConfirm(MyApplication.getContext().getString(R.string.common_confirm));
                builder.setCancel(MyApplication.getContext().getString(R.string.common_cancel));
                builder.setListener(new DialogListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {

                        LocationUtil.openLocationSettings(context);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                });
                builder.show();


            }
        });

        return false;
    }

    public boolean enableWifi() {
        // True if Wi-Fi was already on or the enable request was accepted.
        boolean status = wifiManager.isWifiEnabled();
        if (!status) {
            status = wifiManager.setWifiEnabled(true);
        }
        return status;

    }

    /**
     * Opening starts a thread that rescans every 5 s for up to 10 rounds (about 50 s), then clears
     * scanning itself. Closing only clears the flag, and the thread exits at its next loop check;
     * a thread that a later call has replaced exits there too and leaves the flag and count alone.
     * Nothing changes if the scan is already in the requested state, GPS is off or permission is
     * missing.
     */
    public void toggleScan(boolean open, ScanListener listener) {

        // A repeated open or close is ignored, so a second listener cannot replace the first while
        // a scan runs.
        if (open == scanning) {
            return;
        }

        if (!checkLocationEnabled()) {
            return;
        }
        Log2.log("checke permission");
        if (!hasPermissions()) {
            Log2.log("get permission");
            requestPermissions();
            return;
        } else {
            Log2.log("check ok");
        }


        // A thread is built and stored in scanThread on both paths. When closing, it is never
        // started, but replacing scanThread still makes the running loop find itself superseded at
        // its ownership checks.
        Thread thread = scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log2.error("TAG", "start scan");
                while (scanning && scanCount < 10 && scanThread == Thread.currentThread()) {
                    refreshScan();


                    List<String> ssids = new ArrayList<>();
                    for (ScanResult result : scanResults) {

                        // Keeps SSIDs longer than eight characters whose first eight are
                        // "Exmpl_3d": "Exmpl_3d01" passes, but "Exmpl_3d" alone does not.
                        if (result.SSID.length() > 8) {

                            String header = result.SSID.substring(0, 8);
                            if (header.equals("Exmpl_3d")) {
                                ssids.add(result.SSID);
                            }
                        }
                    }

                    if (scanListener != null) {
                        scanListener.onSsidsFound(ssids);
                    }

                    // An interrupt only cuts the wait short; the loop still goes on to its
                    // condition check.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (scanThread == Thread.currentThread()) {
                        scanCount++;
                    }
                }
                // Resetting here lets a later toggleScan(true) pass the same-state check instead
                // of being ignored as already open.
                if (scanThread == Thread.currentThread()) {
                    scanCount = 0;
                    scanning = false;
                }
                Log2.error("ScanThread", "stop");

            }
        });


        // State is set before start so that the new loop's first condition check sees scanning as
        // true.
        if (open) {
            scanListener = listener;
            scanCount = 0;
            scanning = true;
            thread.start();
        } else {
            scanning = false;
            scanCount = 0;
            scanListener = null;


        }


    }

    public void scanAsync(ScanListener listener) {
        // refreshScan runs on the shared pool, and the callbacks read scanResults afterwards, so a
        // concurrent refresh may replace the list in between.
        ThreadManager.getManager().<String>async(new Callable<String>() {
            @Override
            public String call() throws Exception {

                refreshScan();

                return "OK";
            }
        }, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (listener != null) {
                    listener.onResultsFound(scanResults);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

                if (listener != null) {
                    // On failure the listener receives an empty list rather than null.
                    listener.onResultsFound(new ArrayList<ScanResult>());
                }
            }
        });
    }

    /**
     * Returns whether enabling the added network was accepted, not whether the device ended up
     * connected.
     */
    public boolean connectTo(ScanResult result, String password) {

        WifiConfiguration configuration = createConfiguration(result, password);
        boolean zt = addNetwork(configuration);

        NetworkUtil.discard("connectap " + zt);
        return zt;
    }


    public boolean addNetwork(WifiConfiguration config) {
        if (config == null) {
            return false;
        }
        // addNetwork gives -1 on failure; enableNetwork(-1) then returns false, which becomes the
        // result.
        int wcgID = wifiManager.addNetwork(config);
        Log.e("qqq,", "wcgID=" + wcgID);
        boolean zt = wifiManager.enableNetwork(wcgID, true);
        wifiManager.saveConfiguration();
        return zt;

    }

    /**
     * Picks the security type by the first match in capabilities, checked in the order WEP, PSK,
     * EAP; e.g. "[WPA2-PSK-CCMP][ESS]" takes the PSK branch, and a string matching none is set up
     * as open.
     */
    public WifiConfiguration createConfiguration(ScanResult scan, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.hiddenSSID = false;
        config.status = WifiConfiguration.Status.ENABLED;
        if (scan.capabilities.contains("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            // WifiConfiguration takes a quoted SSID, so Exmpl_3d01 is stored with surrounding
            // quotes, while ScanResult.SSID is unquoted; the WEP key goes in as given, whereas the
            // PSK below is quoted.
            config.SSID = "\"" + scan.SSID + "\"";
            config.wepTxKeyIndex = 0;
            config.wepKeys[0] = password;
        } else if (scan.capabilities.contains("PSK")) {
            config.SSID = "\"" + scan.SSID + "\"";
            config.preSharedKey = "\"" + password + "\"";
        } else if (scan.capabilities.contains("EAP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.SSID = "\"" + scan.SSID + "\"";
            config.preSharedKey = "\"" + password + "\"";
        } else {
            Log.e("qqq", "其他scan.SSID=" + scan.SSID);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.SSID = "\"" + scan.SSID + "\"";
            config.preSharedKey = null;
            // From Android P on, the open branch sets no WEP key; below P it also fills key slot 0
            // and index 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Log.e("qqq", "sdk=Build.VERSION_CODES.P");
            } else {
                config.wepKeys[0] = "\"" + "" + "\"";
                config.wepTxKeyIndex = 0;
            }


        }
        Log.e("qqq", " config.SSID =" + config.SSID);
        return config;
    }


    /**
     * Removes the network the device is on at call time, after asking it to switch to networkId;
     * the switch is skipped when networkId is -1. This also refreshes connectionInfo.
     */
    public void removeNetwork(ScanResult scan, String password, int networkId) {
        createConfiguration(scan, password);
        connectionInfo = wifiManager.getConnectionInfo();
        // The current id is read before switching, so the network removed is the one in use at
        // call time, not networkId.
        int id_one = connectionInfo.getNetworkId();
        enableNetwork(networkId);
        boolean zt = wifiManager.removeNetwork(id_one);
        wifiManager.saveConfiguration();
        Log.e("qqq", "------------- zt=" + zt + " scan.ssid=" + scan.SSID);
    }

    public void enableNetwork(int networkId) {
        // -1 is what getNetworkId returns when there is no info, so it means skip.
        if (networkId != -1) {
            boolean scc = wifiManager.enableNetwork(networkId, true); //参数一为networkId  参数二为true或者false  false为不连接，但配置依旧保存
            Log.e("qqq", "EnableNetwork=" + scc);

        }
    }


    /**
     * Returns the first result whose SSID equals ssid exactly (unquoted). It refreshes if no list
     * exists yet and refreshes once more if the first pass misses; it returns null when neither
     * pass finds a match.
     */
    public ScanResult findResult(String ssid) {
        ScanResult result = null;
        if (scanResults == null) {
            refreshScan();
        }
        for (ScanResult s : scanResults) {
            if (s.SSID.equals(ssid)) {
                result = s;
                break;
            }
        }
        if (result == null) {
            refreshScan();
            for (ScanResult s : scanResults) {
                if (s.SSID.equals(ssid)) {
                    result = s;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Reads a fresh value from WifiManager on every call, unlike the connectionInfo field.
     */
    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }


}
