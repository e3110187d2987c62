/*
 * Sets up process-wide services once, when the process starts. Crash handling comes first so later
 * failures reach it; then activity tracking, toasts, MMKV storage, the HTTP client's server
 * address, the client id and the WeChat API. The static fields hold the results for code that has
 * no context of its own.
 */
package com.nordenia.tdprint.common;

import android.app.Application;
import android.content.Context;

import com.hjq.http.EasyConfig;
import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import app.bluetooth.NetworkUtil;
import app.config.CrashHandler;
import app.misc.bridge.ActivityTracker;

/**
 * The application: crash screen, activity tracking, toasts, MMKV, the version server's address,
 * this install's client id and the WeChat API.
 */
public class MyApplication extends Application {

    /** Base address of the version server; set before the app starts to point it elsewhere. */
    public static String httpServer = "https://3d.example/api/";

    /** WeChat app id registered for this app. */
    public static String wxAppId = "wx3dexample";

    /**
     * Set in onCreate and null before it runs; getContext returns the same object.
     */
    public static MyApplication instance;

    public static String clientId;

    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.install(this);
        ActivityTracker.getInstance().register(this);
        ToastUtils.init(this);
        MMKV.initialize(this);
        // httpServer is read only here, so a change made after startup does not reach the HTTP
        // config.
        EasyConfig.getInstance().setServer(httpServer);
        // Computed once per process by NetworkUtil from the application context.
        clientId = NetworkUtil.getUniqueId(this);
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        // Registers with the same id the API object was created with.
        wxApi.registerApp(wxAppId);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
