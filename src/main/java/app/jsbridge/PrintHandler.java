/*
 * Forwards a publish request from the page to MQTT. The message data is a JsPublishBean holding a
 * topic and a JSON msg, and the msg's cmd field decides whether it is sent as received or rebuilt
 * first.
 */
package app.jsbridge;

import app.bluetooth.JsonUtil;
import app.bluetooth.Log2;
import app.bluetooth.NetworkUtil;
import app.mqtt.MqttManager;

import com.nordenia.tdprint.model.BaseCmdBean;
import com.nordenia.tdprint.model.JsJavaBean;
import com.nordenia.tdprint.model.JsPublishBean;
import com.nordenia.tdprint.model.JsStartPrintBean;

import org.json.JSONObject;

public class PrintHandler extends JsHandler {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        JsPublishBean publishBean = JsonUtil.fromJson(bean.getMsgData(), JsPublishBean.class);
        // The msg is read once only for its cmd, and it is read again as JsStartPrintBean when the
        // cmd is "print".
        BaseCmdBean baseCmdBean = JsonUtil.fromJson(publishBean.getMsg(), BaseCmdBean.class);
        if(baseCmdBean.getCmd().equals("print")){
            JsStartPrintBean startPrintBean = JsonUtil.fromJson(publishBean.getMsg(), JsStartPrintBean.class);
            try {
                // Builds a new payload with cmd, id, and url and picurl both passed through
                // NetworkUtil.decodeUrl.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("cmd", "print");
                jsonObj.put("id", startPrintBean.getId());
                jsonObj.put("url", NetworkUtil.decodeUrl(startPrintBean.getUrl()));
                jsonObj.put("picurl", NetworkUtil.decodeUrl(startPrintBean.getPicurl()));
                String strJson = jsonObj.toString();
                MqttManager.getInstance().postMessage(publishBean.getTopic(), strJson);
            }catch(Exception e){
                Log2.error("JSPrint", e.getMessage());
            }
        }else{
            // Any cmd other than "print" publishes msg unchanged to the given topic.
            MqttManager.getInstance().postMessage(publishBean.getTopic(), publishBean.getMsg());
        }
    }
}
