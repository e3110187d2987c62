/*
 * Sends the page the list of nearby Wi-Fi SSIDs with type 3. It first checks the location and
 * Wi-Fi permissions, and if any is missing it asks for them through MainActivity.instance before
 * scanning. It then needs location services turned on and runs an asynchronous scan through
 * WifiScanner.
 */
package app.jsbridge;

import android.Manifest;
import android.net.wifi.ScanResult;

import app.bluetooth.JsonUtil;
import app.bluetooth.WifiScanner;

import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;
import com.nordenia.tdprint.model.JsJavaBean;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import app.bluetooth.Log2;

import java.util.ArrayList;
import java.util.List;

public class WifiListHandler extends JsHandler {


    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE};
        // If any of the three permissions is missing, a toast is shown and a request is made. The
        // scan runs only if the user grants all of them.
        if (!XXPermissions.isGranted(MyApplication.getContext(), permissions)) {
            ToastUtils.show("请打开权限，体验完整功能");
            XXPermissions.with(MainActivity.instance)
                    .permission(permissions)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onDenied(List<String> list, boolean all) {
                            Log2.info("no wifi per wifi list");
                        }

                        @Override
                        public void onGranted(List<String> list, boolean all) {
                            // all is true only when every requested permission was granted. A
                            // partial grant is just logged.
                            if (all) {
                                sendWifiList(bean);
                            } else {
                                Log2.info("no wifi per wifi list");
                            }
                        }
                    });
        } else {
            sendWifiList(bean);
        }
    }

    /**
     * Location services must be on for scan results. If they are off, notifyJs sends a failure
     * text instead of a list.
     */
    public void sendWifiList(JsJavaBean bean) {
        boolean opened = WifiScanner.getInstance().checkLocationEnabled();
        if (opened) {
            WifiScanner.getInstance().scanAsync(new WifiScanner.ScanListener() {
                @Override
                public void onSsidsFound(List<String> list) {

                }

                @Override
                public void onResultsFound(List<ScanResult> list) {
                    List<String> ssidsList = new ArrayList<>();
                    for(int i=0;i<list.size();i++){
                        ssidsList.add(list.get(i).SSID);
                    }
                    String jsonStr = JsonUtil.toJson(ssidsList);
                    JsBridge.getInstance().sendToJs(3, jsonStr);
                }
            });
        } else {
            JsBridge.getInstance().notifyJs("打开失败");
        }

    }
}
