// Stand-in for the hjq EasyHttp library: only the members this app calls.
package com.hjq.http;

import android.app.Activity;

import com.hjq.http.request.DownloadRequest;
import com.hjq.http.request.PostRequest;

public final class EasyHttp {
    private EasyHttp() {
    }

    public static PostRequest post(Activity activity) {
        return new PostRequest(activity);
    }

    public static DownloadRequest download(Activity activity) {
        return new DownloadRequest(activity);
    }
}
