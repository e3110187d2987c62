/*
 * Starts a scan in MainActivity when the page asks for one.
 */
package app.jsbridge;

import app.bluetooth.Log2;

import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.model.JsJavaBean;

public class ScanHandler extends JsHandler {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        Log2.info("start scan");
        // Calls the activity from the bridge worker thread, and needs MainActivity.instance to be
        // set.
        MainActivity.instance.startScan();
    }
}
