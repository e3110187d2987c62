/*
 * Handles connect and disconnect requests from the page. The message data is parsed into a
 * JsConnectDeviceBean, and the device's SSID chooses the transport.
 */
package app.jsbridge;

import app.bluetooth.BlueDeviceManager;
import app.bluetooth.JsonUtil;
import app.bluetooth.Log2;
import app.misc.bridge.ConnectDeviceHelper;

import com.nordenia.tdprint.model.JsConnectDeviceBean;
import com.nordenia.tdprint.model.JsJavaBean;

public class ConnectHandler extends JsHandler {
    /**
     * Each message gets a new handler from JsHandler.forType, so this field holds only the bean of
     * the current call.
     */
    public JsConnectDeviceBean connectBean;
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        connectBean = JsonUtil.fromJson(bean.getMsgData(), JsConnectDeviceBean.class);
        // Only cmd "start" connects. Any other cmd value disconnects.
        if(connectBean.getCmd().equals("start")){
            Log2.info("startconndev");
            // SSIDs that begin with "Grasp_BT" go to BlueDeviceManager, and all others go to
            // ConnectDeviceHelper.
            if(connectBean.getDeviceSSID().startsWith("Grasp_BT")){
                BlueDeviceManager.getInstance().connectDevice(connectBean);
            }else{
                ConnectDeviceHelper.getInstance().connect(connectBean);
            }
        }else{
            if(connectBean.getDeviceSSID().startsWith("Grasp_BT")){
                BlueDeviceManager.getInstance().disconnect();
            }else{
                ConnectDeviceHelper.getInstance().stopConnect();
            }
        }
    }
}
