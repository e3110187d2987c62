package com.nordenia.tdprint.model;

/**
 * Mutable bean holding a command, a nullable Integer id and two URL strings, url and picurl, with
 * plain accessors and a toString that prints all four fields.
 */
public class JsStartPrintBean {

    public String cmd;
    /**
     * Integer rather than int, so an absent id stays null instead of becoming 0.
     */
    public Integer id;
    public String url;
    public String picurl;

    public String getCmd() {
        return cmd;
    }

    public Integer getId() {
        return id;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getUrl() {
        return url;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "JsStartPrintBean{" +
                "cmd='" + cmd + '\'' +
                ", id=" + id +
                ", url='" + url + '\'' +
                ", picurl='" + picurl + '\'' +
                '}';
    }
}
