package com.nordenia.tdprint.model;

/**
 * Mutable bean naming a device by a devnum and a devtype string, with no-arg and two-argument
 * constructors, plain accessors and a toString that prints both fields.
 */
public class ConnectDeviceBean {

    public String devnum;
    public String devtype;

    /**
     * Leaves both fields null until the setters are called.
     */
    public ConnectDeviceBean() {
    }

    public ConnectDeviceBean(String devnum, String devtype) {
        this.devnum = devnum;
        this.devtype = devtype;
    }

    public String getDevnum() {
        return devnum;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevnum(String devnum) {
        this.devnum = devnum;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    @Override
    public String toString() {
        return "ConnectDeviceBean{" +
                "devnum='" + devnum + '\'' +
                ", devtype='" + devtype + '\'' +
                '}';
    }
}
