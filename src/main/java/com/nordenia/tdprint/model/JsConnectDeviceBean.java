package com.nordenia.tdprint.model;

/**
 * Mutable bean carrying a command string, an SSID, a Password and a deviceSSID, with plain
 * accessors and a toString listing all four.
 */
public class JsConnectDeviceBean {

    /**
     * The fields are public, so callers can read or write them directly as well as through the
     * accessors.
     */
    public String SSID;
    public String Password;
    public String deviceSSID;
    public String cmd;

    public String getCmd() {
        return cmd;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public String getPassword() {
        return Password;
    }

    public String getSSID() {
        return SSID;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    /**
     * The parameter is lower-case but the assignment targets the capitalised Password field.
     */
    public void setPassword(String password) {
        Password = password;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    @Override
    public String toString() {
        return "JsConnectDeviceBean{" +
                "SSID='" + SSID + '\'' +
                ", Password='" + Password + '\'' +
                ", deviceSSID='" + deviceSSID + '\'' +
                ", cmd='" + cmd + '\'' +
                '}';
    }
}
