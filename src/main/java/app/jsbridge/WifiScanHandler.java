/*
 * Starts or stops the continuous Wi-Fi device scan for the page. It has the same permission gate
 * as the Wi-Fi list. When scanning, it adds newly found SSIDs to BlueDeviceManager's shared
 * foundDeviceSsids list and sends the page the whole list with type 8 on every batch.
 */
package app.jsbridge;

import android.Manifest;
import android.net.wifi.ScanResult;

import app.bluetooth.BlueDeviceManager;
import app.bluetooth.JsonUtil;
import app.bluetooth.Log2;
import app.bluetooth.WifiScanner;

import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;
import com.nordenia.tdprint.model.JsJavaBean;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import java.util.List;

public class WifiScanHandler extends JsHandler {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE};
        // If permissions are missing, toggleScan runs only after all three are granted. Otherwise
        // it runs at once.
        if (!XXPermissions.isGranted(MyApplication.getContext(), permissions)) {
            ToastUtils.show("请打开权限，体验完整功能");
            XXPermissions.with(MainActivity.instance)
                    .permission(permissions)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onDenied(List<String> list, boolean all) {
                            Log2.info("no wifi per scan list");
                        }

                        @Override
                        public void onGranted(List<String> list, boolean all) {
                            if (all) {
                                toggleScan(bean);
                            } else {
                                Log2.info("no wifi per scan list");
                            }
                        }
                    });
    } else{
        toggleScan(bean);
    }
    }
    public void toggleScan(JsJavaBean bean){
        // Only the message data "start" starts a scan. Any other value stops both the Wi-Fi scan
        // and the BlueDeviceManager scan.
        if(bean.getMsgData().equals("start")){
            // The shared list and the Bluetooth scan state are reset first, so a new scan does not
            // report SSIDs from an earlier one.
            BlueDeviceManager.getInstance().foundDeviceSsids.clear();
            BlueDeviceManager.getInstance().resetScan();
            WifiScanner.getInstance().toggleScan(true, new WifiScanner.ScanListener() {
                @Override
                public void onSsidsFound(List<String> list) {
                    // SSIDs already in the list are skipped, so the list only grows. For example,
                    // batches [A,B] and then [B,C] send [A,B] and then [A,B,C].
                    for(String ssid : list){
                        if(!BlueDeviceManager.getInstance().foundDeviceSsids.contains(ssid)){
                            Log2.info("add "+ssid);
                            BlueDeviceManager.getInstance().foundDeviceSsids.add(ssid);
                        }else{
                            Log2.info("inininini "+ssid);
                        }
                    }
                    String jsonStr = JsonUtil.toJson(BlueDeviceManager.getInstance().foundDeviceSsids);
                    JsBridge.getInstance().sendToJs(8, jsonStr);
                }

                @Override
                public void onResultsFound(List<ScanResult> list) {

                }
            });
        }else{
            // Stopping passes no listener, so no more batches are sent to the page.
            WifiScanner.getInstance().toggleScan(false, null);
            BlueDeviceManager.getInstance().cancelScan();
        }
    }
}
