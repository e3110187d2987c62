/*
 * Answers a version query from the page. It posts QuerySoftWareApi with "printerapp", compares the
 * server's version code with this app's, and sends type 14 back through JsBridge.
 */
package app.jsbridge;

import android.util.Log;

import app.bluetooth.JsonUtil;
import app.config.AppInfo;
import app.bluetooth.Log2;
import app.misc.bridge.UpdateManager;

import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.http.model.HttpData;
import com.nordenia.tdprint.http.model.SoftWare;
import com.nordenia.tdprint.http.request.QuerySoftWareApi;
import com.nordenia.tdprint.model.JsJavaBean;
import com.nordenia.tdprint.model.SoftwareInfo;
import com.hjq.base.action.HandlerAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;

public class QueryVersionHandler extends JsHandler implements HandlerAction {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        Log2.info("start query");
        queryVersion();
    }
    public void queryVersion(){
        // The request is tied to MainActivity.instance, so that activity must exist when the
        // message is handled.
        PostRequest httpClient = EasyHttp.post(MainActivity.instance);
        httpClient.api(new QuerySoftWareApi().setStrParam("printerapp"));
        httpClient.request(new OnHttpListener<HttpData<SoftWare>>() {
            @Override
            public void onSucceed(HttpData<SoftWare> data) {
                SoftWare software= data.getData();
                // A higher server code means an update exists. For example, a local code of 12 and
                // a server code of 15 send flag "1" and start UpdateManager. Equal or lower codes
                // send flag "0".
                if (AppInfo.getVersionCode() < software.getVcode()) {
                    SoftwareInfo info = new SoftwareInfo(AppInfo.getVersionName(), "1", AppInfo.getVersionCode());
                    JsBridge.getInstance().sendToJs(14, JsonUtil.toJson(info));
                    UpdateManager.getInstance().checkUpdate(software);
                } else {
                    SoftwareInfo info = new SoftwareInfo(AppInfo.getVersionName(), "0", AppInfo.getVersionCode());
                    JsBridge.getInstance().sendToJs(14, JsonUtil.toJson(info));
                }

            }

            @Override
            public void onFail(Exception e) {
                Log.e("TAG", " query fail"+e.getMessage());
            }
        });
    }
}
