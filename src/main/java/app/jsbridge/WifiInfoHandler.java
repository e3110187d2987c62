/*
 * Reports the SSID of the current Wi-Fi connection to the page with type 9.
 */
package app.jsbridge;

import android.net.wifi.WifiInfo;

import app.bluetooth.WifiScanner;

import com.nordenia.tdprint.model.JsJavaBean;

public class WifiInfoHandler extends JsHandler {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        WifiInfo wfInfo = WifiScanner.getInstance().getConnectionInfo();
        // With no connection info, an empty string is sent, so the page always gets a reply.
        if(wfInfo != null){
            JsBridge.getInstance().sendToJs(9, wfInfo.getSSID());
        }else{
            JsBridge.getInstance().sendToJs(9, "");
        }
    }
}
