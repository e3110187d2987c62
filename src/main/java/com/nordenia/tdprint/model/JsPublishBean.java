/*
 * Data holder for a publish request from the page, filled through public fields or setters;
 * toString quotes both values for logging.
 */
package com.nordenia.tdprint.model;

/**
 * Topic and message the page asks to publish; both stay null with the no-arg constructor.
 */
public class JsPublishBean {

    public String topic;
    public String msg;

    public JsPublishBean() {
    }

    public String getMsg() {
        return msg;
    }

    public String getTopic() {
        return topic;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        return "JsPublishBean{" +
                "topic='" + topic + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
