// Stand-in for the hjq EasyHttp library: only the members this app calls.
package com.hjq.http.request;

import android.app.Activity;

import com.hjq.http.EasyConfig;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest extends BaseRequest {
    private HttpMethod method = HttpMethod.GET;
    private File file;
    private String url;
    private OnDownloadListener listener;

    public DownloadRequest(Activity activity) {
        super(activity);
    }

    public DownloadRequest method(HttpMethod m) {
        method = m;
        return this;
    }

    public DownloadRequest file(File f) {
        file = f;
        return this;
    }

    public DownloadRequest url(String u) {
        url = u;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener l) {
        listener = l;
        return this;
    }

    public void start() {
        new Thread(() -> {
            MAIN.post(() -> listener.onStart(file));
            try {
                Request.Builder builder = new Request.Builder().url(url);
                if (method == HttpMethod.POST) {
                    builder.post(RequestBody.create(null, new byte[0]));
                }
                try (Response response = EasyConfig.getInstance().getClient().newCall(builder.build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                final int percent = (int) (done * 100 / total);
                                if (percent != last) {
                                    last = percent;
                                    MAIN.post(() -> listener.onProgress(file, percent));
                                }
                            }
                        }
                    }
                }
                MAIN.post(() -> listener.onComplete(file));
            } catch (Exception e) {
                file.delete();
                MAIN.post(() -> listener.onError(file, e));
            } finally {
                MAIN.post(() -> listener.onEnd(file));
            }
        }).start();
    }
}
