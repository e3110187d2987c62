// Stand-in for the hjq EasyHttp library: only the members this app calls.
package com.hjq.http.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest extends BaseRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public PostRequest(Activity activity) {
        super(activity);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void request(final OnHttpListener<?> listener) {
        final OnHttpListener raw = listener;
        new Thread(() -> {
            try {
                Gson gson = new Gson();
                Request request = new Request.Builder()
                        .url(EasyConfig.getInstance().getServer() + api.getApi())
                        .post(RequestBody.create(JSON, gson.toJson(api)))
                        .build();
                Object result;
                try (Response response = EasyConfig.getInstance().getClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    result = gson.fromJson(response.body().string(), resultType(listener));
                }
                MAIN.post(() -> raw.onSucceed(result));
            } catch (Exception e) {
                MAIN.post(() -> raw.onFail(e));
            }
        }).start();
    }

    private static Type resultType(Object listener) {
        for (Type t : listener.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == OnHttpListener.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
