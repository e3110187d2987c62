package com.nordenia.tdprint.model;

/**
 * Shared constants: a topic prefix ending in a slash, and two distinct integer codes for send and
 * reconnect.
 */
public class MQTTKey {

    public static final String baseTopic="iotbroad/";

    /**
     * 发送消息
     */
    public static final int sendMQTT = 2000;
    /**
     * 重连MQTT
     */
    public static final int reconnectMQTT = 2001;

}
