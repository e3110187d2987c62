/*
 * Base type for bridge message handlers and factory for them. forType maps a numeric message type
 * to a new handler, and each subclass overrides handle to act on the parsed message.
 */
package app.jsbridge;

import com.nordenia.tdprint.model.JsJavaBean;

public class JsHandler {
    /**
     * Every call builds a new instance. Types not listed here, such as 4 or 11, return null.
     */
    public static JsHandler forType(int type) {
        switch (type) {
            case 3:
                return new WifiListHandler();
            case 5:
                return new SetTagsHandler();
            case 6:
                return new DeleteTagsHandler();
            case 7:
                return new PrintHandler();
            case 8:
                return new WifiScanHandler();
            case 9:
                return new WifiInfoHandler();
            case 10:
                return new ConnectHandler();
            case 12:
                return new PingHandler();
            case 13:
                return new Type13Handler();
            case 14:
                return new QueryVersionHandler();

            case 15:
                return new ScanHandler();
            case 16:
                return new AliasHandler();
            case 17:
                return new WxLoginHandler();

        }
        return null;
    }

    /**
     * This base version does nothing. Subclasses call it first and then do their own work.
     */
    public void handle(JsJavaBean bean) {

    }
}
