/*
 * Handles bridge messages that carry a push alias, and passes new aliases to JPush.
 */
package app.jsbridge;

import app.bluetooth.Log2;

import cn.jpush.android.api.JPushInterface;

import com.nordenia.tdprint.common.MyApplication;
import com.nordenia.tdprint.model.JsJavaBean;
import com.tencent.mmkv.MMKV;

public class AliasHandler extends JsHandler {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        // The message data is the alias. It is compared with the value stored under "dalias" in
        // the default MMKV instance.
        String newAlias = bean.getMsgData();
        String curAlias = MMKV.defaultMMKV().decodeString("dalias");
        // An equal stored alias is only logged. Any other value, or no stored value, leads to a
        // setAlias call with sequence 1.
        if(curAlias != null && newAlias.equals(curAlias)){
            Log2.info("current "+curAlias);
        }else{
            Log2.info("set alias "+newAlias);
            JPushInterface.setAlias(MyApplication.getInstance(), 1, bean.getMsgData());
        }
    }
}
