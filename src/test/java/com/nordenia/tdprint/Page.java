/*
 * Stands in for the web page on JsBridge's side, inside a WebView subclass. send wraps a type and
 * data in a JsJavaBean and gives its JSON to sendToJava. evaluateJavascript catches the script
 * JsBridge would run, unwraps its JSON and queues the bean in received. await takes beans out by
 * type while idleUntil runs the main looper, so posted work reaches the page.
 */
package com.nordenia.tdprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.nordenia.tdprint.model.JsJavaBean;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bluetooth.JsonUtil;
import app.jsbridge.JsBridge;

/** The page's side of JsBridge: what it sends with sendToJava and what callJsFunction hands it. */
public class Page extends WebView {
    /**
     * Kept in arrival order and locked on itself by both the writer and await.
     */
    public final List<JsJavaBean> received = new ArrayList<>();

    /** Attached to the activity's window: JsBridge answers through View.post, which waits for it. */
    public Page(Activity activity) {
        super(activity);
        // Only 1x1; it needs a window, not a size.
        activity.addContentView(this, new ViewGroup.LayoutParams(1, 1));
        // JsBridge keeps one WebView, so the latest Page built receives everything.
        JsBridge.getInstance().setWebView(this);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Cuts the prefix and the closing two characters, so javascript:callJsFunction('{"a":1}')
        // gives {"a":1}. It then turns doubled backslashes back into single ones, the only escape
        // undone.
        String json = script.substring("javascript:callJsFunction('".length(), script.length() - 2)
                .replace("\\\\", "\\");
        synchronized (received) {
            // The callback is never called and no script runs.
            received.add(JsonUtil.fromJson(json, JsJavaBean.class));
        }
    }

    public void send(int type, String data) {
        JsBridge.getInstance().sendToJava(JsonUtil.toJson(new JsJavaBean(type, data)));
    }

    /** Waits for the next message of this type the page gets, and takes it. */
    public String await(int type, long millis) {
        String[] found = new String[1];
        idleUntil(() -> {
            synchronized (received) {
                for (JsJavaBean bean : received) {
                    if (bean.getMsgType() == type) {
                        // Removing inside the loop is fine only because it returns at once.
                        received.remove(bean);
                        found[0] = bean.getMsgData();
                        return true;
                    }
                }
                return false;
            }
        }, millis);
        return found[0];
    }

    /** Runs the main looper until the condition holds; fails after the time given. */
    public static void idleUntil(BooleanSupplier condition, long millis) {
        // Wall-clock time, so advancing Robolectric's clock doesn't shorten the wait. The
        // condition is checked at least once.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main looper's due tasks; the sleep lets other threads go on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
