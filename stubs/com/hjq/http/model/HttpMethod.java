// Stand-in for the hjq EasyHttp library: only the members this app calls.
package com.hjq.http.model;

public enum HttpMethod {
    GET, POST
}
