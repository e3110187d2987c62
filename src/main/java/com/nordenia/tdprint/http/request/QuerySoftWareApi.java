/*
 * Request definition for the HTTP client: getApi gives the path, and the public field strParam
 * carries the app name.
 */
package com.nordenia.tdprint.http.request;

import com.hjq.http.config.IRequestApi;

/**
 * Asks the version server for the latest release of the app named by strParam.
 */
public class QuerySoftWareApi implements IRequestApi {

    public String strParam;

    // Path on the version server, relative to the server address set at startup.
    @Override
    public String getApi() {
        return "software/query";
    }

    /**
     * Chainable setter that returns this request.
     */
    public QuerySoftWareApi setStrParam(String strParam) {
        this.strParam = strParam;
        return this;
    }
}
