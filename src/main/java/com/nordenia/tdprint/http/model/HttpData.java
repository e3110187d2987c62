/*
 * Generic reply wrapper whose private fields are filled by reflection; it has getters only, so the
 * app can read a reply but not change it.
 */
package com.nordenia.tdprint.http.model;

/**
 * The server's reply envelope: status code, message and the payload, filled by gson.
 */
public class HttpData<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
