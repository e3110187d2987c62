package com.nordenia.tdprint.model;

/**
 * Mutable bean holding a versionStr string, a needUp string and an integer vcode, with no-arg and
 * three-argument constructors, plain accessors and a toString printing all three.
 */
public class SoftwareInfo {

    /**
     * Leaves vcode at 0 and both strings null until set.
     */
    public SoftwareInfo() {
    }

    /**
     * Parameters are assigned in the order versionStr, needUp, vcode.
     */
    public SoftwareInfo(String versionStr, String needUp, int vcode) {
        this.versionStr = versionStr;
        this.needUp = needUp;
        this.vcode = vcode;
    }

    public String versionStr;
    public String needUp;
    public int vcode;

    public String getNeedUp() {
        return needUp;
    }

    public int getVcode() {
        return vcode;
    }

    public String getVersionStr() {
        return versionStr;
    }

    public void setNeedUp(String needUp) {
        this.needUp = needUp;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public void setVersionStr(String versionStr) {
        this.versionStr = versionStr;
    }

    @Override
    public String toString() {
        return "SoftwareInfo{" +
                "versionStr='" + versionStr + '\'' +
                ", needUp='" + needUp + '\'' +
                ", vcode=" + vcode +
                '}';
    }
}
