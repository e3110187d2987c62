// Stand-in for the hjq EasyHttp library: only the members this app calls.
package com.hjq.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class EasyConfig {
    private static final EasyConfig INSTANCE = new EasyConfig();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    private String server = "";

    private EasyConfig() {
    }

    public static EasyConfig getInstance() {
        return INSTANCE;
    }

    public EasyConfig setServer(String baseUrl) {
        server = baseUrl;
        return this;
    }

    public String getServer() {
        return server;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
