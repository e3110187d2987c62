package com.nordenia.tdprint.model;

import com.nordenia.tdprint.common.MyApplication;

/**
 * Mutable message bean pairing a topic with a string payload. The client id is copied from the
 * static MyApplication.clientId when each instance is created, so it holds that value as it stood
 * at construction, not any later change.
 */
public class BaseMqttMessage {
    public BaseMqttMessage() {
    }

    /**
     * Sets only topic and payload; clientId still comes from its field initializer, which runs
     * before this body.
     */
    public BaseMqttMessage(String topic, String dataValue) {
        this.topic = topic;
        this.dataValue = dataValue;
    }

    /**
     * 客户端id
     */
    public String clientId= MyApplication.clientId;

    /**
     * 主题
     */
    public String topic;

    /**
     * 数据内容
     */
    public String dataValue;

    public String getClientId() {
        return clientId;
    }

    public String getDataValue() {
        return dataValue;
    }

    public String getTopic() {
        return topic;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        return "BaseMqttMessage{" +
                "clientId='" + clientId + '\'' +
                ", topic='" + topic + '\'' +
                ", dataValue='" + dataValue + '\'' +
                '}';
    }
}
