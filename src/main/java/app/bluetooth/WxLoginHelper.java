/*
 * Sends a login authorization request through MyApplication.wxApi with the snsapi_userinfo scope
 * and a fixed state string; if the client app is not installed, it shows a toast and sends
 * nothing.
 */
package app.bluetooth;

import com.nordenia.tdprint.common.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.hjq.toast.ToastUtils;

public class WxLoginHelper {
    public static void shareWxLogin() {
        if (!MyApplication.wxApi.isWXAppInstalled()) {
            ToastUtils.show("请安装微信客户端");
            return;
        }
        Log2.log("send wxreq");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "print_wx_login";
        MyApplication.wxApi.sendReq(req);
    }

}
