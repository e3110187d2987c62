/*
 * Puts a Wi-Fi device onto the user's home network and reports progress to the web page through
 * JsBridge. connect stores the device bean, sets the shared connecting flag and hands the work to
 * a background thread. That thread stops scanning, disconnects the current network, joins the
 * device's access point through waitForDevice, posts the home SSID, password, frequency and
 * security to the device over HTTP, and judges the reply with checkStatus. On success onConnected
 * saves the credentials, waits for network access and sends the result to JavaScript; otherwise
 * one more join and post follows after a pause. stopConnect clears the flag, which the worker
 * checks between steps so it can return early.
 */
package app.misc.bridge;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.nordenia.tdprint.common.MyApplication;
import com.nordenia.tdprint.model.ConnectDeviceBean;
import com.nordenia.tdprint.model.JsConnectDeviceBean;

import app.bluetooth.Log2;
import app.bluetooth.NetworkUtil;
import app.bluetooth.JsonUtil;
import app.bluetooth.PrefsUtil;
import app.bluetooth.ThreadManager;
import app.bluetooth.WifiScanner;
import app.jsbridge.JsBridge;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ConnectDeviceHelper {
    private static String TAG = "ConnectDevice";
    public static String setWifiUrl = "http://192.168.99.1/cgi-bin/setwifi";

    /**
     * Network id of the connection that was active when connect began; saved so onConnected can
     * pass it to removeNetwork.
     */
    private int homeNetworkId;

    JsConnectDeviceBean device;
    Context context;
    /**
     * Set by connect and cleared by stopConnect or when the worker finishes; the worker polls it
     * to stop early.
     */
    boolean connecting = false;

    private ConnectDeviceHelper() {
        context = MyApplication.getContext();
    }

    /**
     * Holder idiom: the JVM initializes the nested class on the first getInstance call, so the
     * instance is created once, on first use, without explicit locking.
     */
    private static class Holder {
        private static final ConnectDeviceHelper INSTANCE = new ConnectDeviceHelper();

        private static ConnectDeviceHelper get() {
            return INSTANCE;
        }
    }

    public static ConnectDeviceHelper getInstance() {
        return Holder.get();
    }

    //停止连接打印机操作
    public void stopConnect() {
        connecting = false;
        Log2.log(TAG, "stop connect");
        log("");
    }

    public void reportStatus(String status) {
        JsBridge.getInstance().notifyJs(status);
    }

    public boolean isWifiMatched() {
        if (WifiScanner.getInstance().isWifiConnected()) {
            WifiInfo mWifiInfo = WifiScanner.getInstance().getConnectionInfo();
            String ssid = mWifiInfo.getSSID();
            // WifiInfo.getSSID returns a UTF-8 name wrapped in double quotes, so the device SSID
            // is quoted before the comparison.
            if (ssid.equals("\"" + device.getDeviceSSID() + "\"")) {
                return true;
            } else {
                log(ssid + "" + device.getDeviceSSID());
                return false;
            }
        } else {
            log("");
            return false;
        }
    }

    public void connect(JsConnectDeviceBean connectDeviceBean) {
        // A second call while a run is in progress is dropped, and its bean is not stored.
        if (connecting) {
            Log2.log(TAG, "isconnecting true");
            log("");
            return;
        }

        this.device = connectDeviceBean;

        connecting = true;
        //在后台线程中连接设备
        ThreadManager.getManager().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    log("");
                    // Scanning is turned off and the thread waits 3 s before it reads and
                    // disconnects the current network.
                    WifiScanner.getInstance().toggleScan(false, null);
                    Thread.sleep(3000);
                    homeNetworkId = WifiScanner.getInstance().getNetworkId();
                    WifiScanner.getInstance().disconnectNetwork(homeNetworkId);
                    // Looks up the device's access point in the scan results; if it is missing
                    // there is nothing to join, so the run reports and ends.
                    final ScanResult result = WifiScanner.getInstance().findResult(connectDeviceBean.getDeviceSSID());
                    if (result == null) {
                        reportStatus("");
                        connecting = false;
                        return;
                    }
                    // waitForDevice already reports its own failure, so only the flag is cleared
                    // here.
                    if (!waitForDevice(result)) {
                        connecting = false;
                        return;
                    }
                    // stopConnect was called while joining; return without reporting, since
                    // connecting is already false.
                    if (!connecting) {
                        return;
                    }
                    // The home network must be visible as well, so that its frequency and
                    // capabilities can be sent along with the credentials.
                    final ScanResult homeResult = WifiScanner.getInstance().findResult(device.getSSID());
                    if (homeResult == null) {
                        reportStatus("");
                        connecting = false;
                        return;
                    }
                    // Form-style body, for example
                    // ssid=Home&password=pw&frequency=2437&encryption=[WPA2-PSK-CCMP][ESS].
                    String params = "ssid=" + device.getSSID() + "&password=" + device.getPassword() + "&frequency=" + homeResult.frequency + "&encryption=" + homeResult.capabilities;
                    String respstr = "";
                    // A failed post is only logged. respstr stays empty, checkStatus then reports
                    // and returns false, and the retry path below runs.
                    try {
                        log("Post ssid ");
                        //访问wifi模块 获取ssid
                        respstr = httpPost(params);
                        log("resppstr " + respstr);
                    } catch (Exception e) {
                        Log2.log(TAG, "" + e.getMessage());
                    }
                    if (!connecting) {
                        return;
                    }
                    if (checkStatus(respstr)) {
                        onConnected(respstr, result);
                        connecting = false;
                        log("连接设备成功");
                        return;
                    }
                    // The first reply was not accepted: wait 10 s, rejoin the device's access
                    // point and post again.
                    Thread.sleep(10000);
                    Log2.log(TAG, "");
                    log("开始第二次连接");
                    if (!waitForDevice(result)) {
                        connecting = false;
                        return;
                    }
                    if (!connecting) {
                        return;
                    }
                    Log2.log(TAG, "");
                    Thread.sleep(5000);

                    // Unlike the first post, an exception here reports and ends the run.
                    try {
                        log("");
                        respstr = httpPost("");
                        log("" + respstr);
                        Log2.log(TAG, "" + respstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        log("" + e.getMessage());
                        connecting = false;
                        reportStatus("");
                        return;
                    }
                    if (!connecting) {
                        return;
                    }
                    if (checkStatus(respstr)) {
                        onConnected(respstr, result);
                    }
                    // Reached after the second attempt whether or not it succeeded; device is
                    // cleared only on this path.
                    connecting = false;
                    device = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log2.log(TAG, "" + e.getMessage());
                    log("");
                    connecting = false;
                }
            }
        });
    }

    /**
     * Tries to join the device's network up to 8 times, 5 s apart (about 40 s at most), stopping
     * early on a match or when connecting is cleared. It returns true only after isWifiMatched
     * succeeds. On cancellation it returns false without reporting; when the tries run out it
     * reports first.
     */
    private boolean waitForDevice(final ScanResult result) throws Exception {
        int count = 0;
        boolean is_connected = false;
        while (!is_connected && count < 8 && connecting) {
            WifiScanner.getInstance().connectTo(result, "");
            count++;
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isWifiMatched()) {
                log("连接设备ID成功");
                is_connected = true;
            }
        }
        if (!connecting) {
            return false;
        }
        if (!is_connected) {
            Log2.log(TAG, "connect count " + count);
            reportStatus("");
            return false;
        }
        return true;
    }

    /**
     * Reads the first &-separated field as key=value and accepts only status 0 with exactly four
     * fields, the layout onConnected reads. Example: "a=0&b=X&c=Y&d=W" returns true. Status 1
     * returns false with no report, and a field without = or any other status reports and returns
     * false.
     */
    private boolean checkStatus(String respstr) {
        String[] values = respstr.split("&");
        // Length 0 occurs only when the reply is made solely of & characters; an empty reply gives
        // one empty field.
        if (values.length > 0) {
            String status = values[0];
            if (!status.contains("=")) {
                reportStatus("");
                return false;
            }
            status = status.split("=")[1];
            Log2.log("MyThread", "status=" + status);
            if (status.equals("1")) {
                return false;
            } else {
                if (status.equals("0")) {
                    if (values.length != 4) {
                        reportStatus("");
                        return false;
                    }
                    return true;
                } else {
                    if (status.equals("-2")) {
                        reportStatus("");
                    } else if (status.equals("-1")) {
                        reportStatus("");
                    } else if (status.equals("-3")) {
                        reportStatus("");
                    } else if (status.equals("-4")) {
                        reportStatus("");
                    } else {
                        reportStatus("");
                    }
                }
            }
        } else {
            reportStatus("");
        }
        return false;
    }

    /**
     * Expects the four-field reply accepted by checkStatus, whose second and third values become
     * the bean sent to JavaScript. It passes homeNetworkId to removeNetwork, adds the home SSID to
     * the saved search list if it is not there, and stores the password under a key built from the
     * SSID. It then waits 3 s and polls network availability every 3 s up to 5 times (about 18 s
     * at most) before sending the result.
     */
    public void onConnected(String respstr, ScanResult result) throws Exception {
        String[] values = respstr.split("&");
        WifiScanner.getInstance().removeNetwork(result, "", homeNetworkId);
        String configureWifiSSID = values[1].split("=")[1];
        String configureWifiSSIDType = values[2].split("=")[1];
        Log2.log("MyThread", "" + configureWifiSSID + " type=" + configureWifiSSIDType);
        String value = (String) PrefsUtil.getPreference(context, "wifi_search", "");
        if (!(value.equals(""))) {
            String[] wifis = value.split("");
            boolean has_ssid = false;
            for (int i = 0; i < wifis.length; i++) {
                if (wifis[i].equals(device.getSSID())) {
                    has_ssid = true;
                    break;
                }
            }
            if (!has_ssid) {
                value += ("" + device.getSSID());
            }
        } else {
            value = device.getSSID();
        }
        PrefsUtil.setPreference(context, "wifi_search", value);
        PrefsUtil.setPreference(context, device.getSSID() + "", device.getPassword());
        Thread.sleep(3 * 1000);
        int count = 0;
        while (!NetworkUtil.isNetworkAvailable(context) && count < 5) {
            Thread.sleep(3 * 1000);
            count++;
        }
        ConnectDeviceBean bean = new ConnectDeviceBean(configureWifiSSID, configureWifiSSIDType);

        // The result goes to JavaScript as JSON under message code 10.
        JsBridge.getInstance().sendToJs(10, JsonUtil.toJson(bean));
    }

    /**
     * Builds a new client on each call, with 10 s connect, read and write timeouts, and posts
     * params as plain UTF-8 text to setWifiUrl. It blocks the calling thread, so on Android it
     * must run off the main thread. The body is read to a string whatever the HTTP status.
     */
    private String httpPost(String params) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), params);
        Request request = new Request.Builder().post(body).url(setWifiUrl).build();
        Response response = client.newCall(request).execute();
        String respstr = response.body().string();
        Log2.log(TAG, " respstr " + respstr);
        return respstr;
    }

    public void log(String log) {
    }
}
