/*
 * Two-way message channel between the page in a WebView and Java. Page calls to sendToJava and
 * Java calls to sendToJs are both queued to one background HandlerThread, so they run one at a
 * time in arrival order. Inbound JSON becomes a JsJavaBean and goes to the handler picked by its
 * type. Outbound JSON is wrapped in a callJsFunction call and evaluated on the WebView's thread.
 * setWebView must have been called before anything reaches the page.
 */
package app.jsbridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.webkit.JavascriptInterface;

import app.bluetooth.JsonUtil;
import app.bluetooth.Log2;

import com.nordenia.tdprint.model.JsJavaBean;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

public class JsBridge {
    public HandlerThread thread=null;
    public Handler handler = null;
    public WebView webView;
    public static String logTag = "jsBridge";

    /**
     * Holder is initialised on the first getInstance call, so the single instance and its thread
     * are created once and only when first needed.
     */
    public static class Holder {
        public static final JsBridge instance = new JsBridge();
        public static JsBridge getInstance(){
            return instance;
            }
    }
    /**
     * The constructor starts the worker thread, so handler is set before any post method runs.
     */
    public JsBridge(){

        startThread();
    }
    public static JsBridge getInstance(){
        return Holder.getInstance();
    }
    public void startThread(){
        thread = new HandlerThread("jsHandler");
        //分线程需要手动开启
        thread.start();
        //创建该线程下的handler，获取到该线程的looper
         handler= new Handler(thread.getLooper()) {

             // What 3200 carries is outbound JSON to evaluate, and 3201 carries inbound JSON from
             // the page. Exceptions are logged here and not thrown out of the looper, so later
             // messages are still served.
             public void handleMessage(Message msg) {
                 try {
                     switch (msg.what){
                         case 3200:
                             evaluateJs(msg.obj.toString());
                             break;
                         case 3201:
                             JsBridge.this.dispatchMessage(msg.obj.toString());
                             break;
                     }

                 }catch (Exception e){
                     e.printStackTrace();
                     Log2.error(logTag, "send error "+e.getMessage());
                 }

             }
        };
    }
    /**
     * The page calls this on the WebView's JavaScript thread. It only queues the text, so no
     * handler runs on that thread.
     */
    @JavascriptInterface
    public void sendToJava(String content){
        try {

            postDispatch(content);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public final void postDispatch(String content){
        if(handler != null){
            Message msg = new Message();
            msg.what=3201;
            msg.obj=content;
            handler.sendMessage(msg);
        }
    }
    /**
     * Runs on the worker thread. If parsing or handling throws, the stack trace is printed and the
     * message is dropped.
     */
    public void dispatchMessage(String content){
        try {
            JsJavaBean bean = JsonUtil.fromJson(content, JsJavaBean.class);
            JsHandler jsHandler = JsHandler.forType(bean.getMsgType());
            jsHandler.handle(bean);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public final void postEvaluate(String content){

        if(handler != null){
            Message msg = new Message();
            msg.what=3200;
            msg.obj=content;
            handler.sendMessage(msg);
        }
    }
    /**
     * Backslashes are doubled so they survive inside the single-quoted JavaScript literal; for
     * example a\b becomes a\\b. With no WebView set, nothing is sent.
     */
    public void evaluateJs(String content){

        final String escaped = content.replace("\\", "\\\\");

        if(webView != null){
            // evaluateJavascript is called through post so that it runs on the WebView's thread
            // and not on the worker.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:callJsFunction('" + escaped + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                        }
                    });
                }
            });

        }
    }
    /**
     * Wraps content and its type in a JsJavaBean, for example type 12 with "true", then serialises
     * it and queues it for evaluateJs.
     */
    public void sendToJs(int type, String content){
        JsJavaBean bean = new JsJavaBean(type, content);
        String toJsContent = JsonUtil.toJson(bean);
        postEvaluate(toJsContent);
    }
    /**
     * Unlike sendToJs, this uses the fixed type 4 and calls evaluateJs directly on the caller's
     * thread without going through the queue.
     */
    public void notifyJs(String content){
        JsJavaBean bean = new JsJavaBean(4, content);
        String toJsContent = JsonUtil.toJson(bean);
        evaluateJs(toJsContent);
    }
    public void setWebView(WebView webView){
        this.webView = webView;
    }
    public JsBridge getSelf(){
        return this;
    }
}
