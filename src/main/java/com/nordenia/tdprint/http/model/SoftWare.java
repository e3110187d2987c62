/*
 * Data holder for the version server's reply. It has public fields plus matching getters and
 * setters, so it can be filled either way.
 */
package com.nordenia.tdprint.http.model;

/**
 * Latest version on the server: version code, version name (also the apk's file name), download
 * URL and release notes.
 */
public class SoftWare {

    public int vcode;
    public String sversion;
    public String surl;
    public String remark;

    public String getRemark() {
        return remark;
    }

    public String getSurl() {
        return surl;
    }

    public String getSversion() {
        return sversion;
    }

    public int getVcode() {
        return vcode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public void setSversion(String sversion) {
        this.sversion = sversion;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    /**
     * For logs: prints all four fields, quoting the strings; null strings print as null.
     */
    @Override
    public String toString() {
        return "SoftWare{" +
                "vcode=" + vcode +
                ", sversion='" + sversion + '\'' +
                ", surl='" + surl + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
