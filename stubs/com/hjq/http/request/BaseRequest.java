// Stand-in for the hjq EasyHttp library: only the members this app calls.
package com.hjq.http.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.hjq.http.config.IRequestApi;

public abstract class BaseRequest {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Activity activity;
    protected IRequestApi api;

    protected BaseRequest(Activity activity) {
        this.activity = activity;
    }

    public BaseRequest api(IRequestApi api) {
        this.api = api;
        return this;
    }
}
