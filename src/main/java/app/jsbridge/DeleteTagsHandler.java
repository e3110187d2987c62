/*
 * Handles a page message whose data is a JSON array of strings. After the base handling, it parses
 * the array and unsubscribes the MQTT client from those strings as topics.
 */
package app.jsbridge;

import com.google.gson.reflect.TypeToken;

import app.bluetooth.JsonUtil;
import app.mqtt.MqttManager;

import com.nordenia.tdprint.model.JsJavaBean;

import java.util.List;

public class DeleteTagsHandler extends JsHandler {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        List<String> tagList           = JsonUtil.fromJson(bean.getMsgData(), new TypeToken<List<String>>() {
        }.getType());
        String[]     tags              = new String[tagList.size()];
        // toArray fills the presized array; when the size matches, it returns that same array.
        tags = tagList.toArray(tags);
        MqttManager.getInstance().unsubscribe(tags);
    }
}
