// Stand-in for the hjq EasyHttp library: only the members this app calls.
package com.hjq.http.listener;

public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
