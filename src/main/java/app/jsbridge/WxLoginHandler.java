/*
 * Handles the page's WeChat login request: base handling first, then WxLoginHelper.shareWxLogin.
 */
package app.jsbridge;

import app.bluetooth.WxLoginHelper;

import com.nordenia.tdprint.model.JsJavaBean;

public class WxLoginHandler extends JsHandler {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        WxLoginHelper.shareWxLogin();
    }
}
