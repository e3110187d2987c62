package com.nordenia.tdprint.model;

/**
 * Mutable bean pairing an integer message type with a string payload; the no-arg constructor
 * leaves msgType at 0 and msgData null.
 */
public class JsJavaBean {

    public int msgType;
    public String msgData;

    public JsJavaBean() {
    }

    /**
     * Sets both fields at once so a message can be built in one expression.
     */
    public JsJavaBean(int msgType, String msgData) {
        this.msgType = msgType;
        this.msgData = msgData;
    }

    public String getMsgData() {
        return msgData;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public String toString() {
        return "JsJavaBean{" +
                "msgType=" + msgType +
                ", msgData='" + msgData + '\'' +
                '}';
    }
}
