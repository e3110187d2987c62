/*
 * Hosts the web app. initView binds the layout's BrowserView and HintLayout, installs a client
 * that reacts to load errors, hands the JsBridge the view and records this instance for
 * x5Listener. The home page loads from whichever step comes last: either initData finds x5Ready
 * already set, or x5Listener posts loadHome to the live instance. HintHost calls are delegated to
 * HintViews with this activity.
 */
package com.nordenia.tdprint.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.common.MyActivity;
import com.nordenia.tdprint.widget.BrowserView;
import com.nordenia.tdprint.widget.HintLayout;
import com.tencent.smtt.sdk.WebView;

import app.hint.HintHost;
import app.hint.HintViews;
import app.jsbridge.JsBridge;
import app.mqtt.MqttManager;

/**
 * The web screen: the home page in BrowserView, talking to Java through JsBridge. The page loads
 * once X5 reports ready; a page that fails to load shows the error hint, and a click reloads.
 */
public class MainActivity extends MyActivity implements HintHost {

    public interface X5Listener {
        void onX5Ready();
    }

    /**
     * Set in initView and not cleared here; x5Listener reaches the screen through it.
     */
    public static MainActivity instance;

    /**
     * Set by x5Listener, so that initData can load the page at once when X5 became ready first.
     */
    public static boolean x5Ready;

    /** Called by PrivateActivity, possibly before this screen exists and off the main thread. */
    public static X5Listener x5Listener = () -> {
        x5Ready = true;
        if (instance != null) {
            // Goes through instance.post rather than a direct call, since this may run off the
            // main thread; while instance is still null, only the flag is set and initData loads
            // the page later.
            instance.post(instance::loadHome);
        }
    };

    public BrowserView browserView;
    public HintLayout hintLayout;
    public BrowserView.BrowserViewClient viewClient;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        instance = this;
        browserView = findViewById(R.id.browser_view);
        hintLayout = findViewById(R.id.hint_layout);
        viewClient = new BrowserView.BrowserViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every load error shows the error hint; its retry hides the hint and reloads the
                // view that failed.
                showError(v -> {
                    hideHint();
                    view.reload();
                });
            }
        };
        browserView.setBrowserViewClient(viewClient);
        browserView.setBrowserChromeClient(new BrowserView.BrowserChromeClient(browserView));
        // The same JsBridge singleton gets the view and is exposed to the page's scripts under the
        // name android.
        JsBridge.getInstance().setWebView(browserView);
        browserView.addJavascriptInterface(JsBridge.getInstance(), "android");
    }

    @Override
    public void initData() {
        // Touches the MqttManager singleton so it exists with this screen; the returned value is
        // not kept.
        MqttManager.getInstance();
        if (x5Ready) {
            loadHome();
        }
    }

    public void loadHome() {
        // homeUrl comes from the client created in initView, so initView must have run first.
        browserView.loadUrl(viewClient.homeUrl);
    }

    /** Opens the QR scanner; the code it reads reaches the page as type 15. */
    public void startScan() {
        // The result comes back through the callback form; only an OK result with data is passed
        // on, and its devCode extra may be null.
        startActivityForResult(new Intent(this, CaptureActivity.class), (resultCode, data) -> {
            if (resultCode == RESULT_OK && data != null) {
                JsBridge.getInstance().sendToJs(15, data.getStringExtra("devCode"));
            }
        });
    }

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public void showHint(int drawableId, int stringId, View.OnClickListener onClickListener) {
        HintViews.showHint(this, drawableId, stringId, onClickListener);
    }

    @Override
    public void showHintView(Drawable drawable, CharSequence charSequence, View.OnClickListener onClickListener) {
        HintViews.showHintView(this, drawable, charSequence, onClickListener);
    }

    @Override
    public void showError(View.OnClickListener listener) {
        HintViews.showRequestError(this, listener);
    }

    @Override
    public void hideHint() {
        HintViews.hideHint(this);
    }
}
