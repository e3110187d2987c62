/*
 * Used by the tests as the broker's other party. It connects over TLS, queues the UTF-8 payloads
 * of its subscriptions in got, and publishes at QoS 1. next polls that queue while running the
 * main looper, so app work that leads to a message can go on meanwhile.
 */
package com.nordenia.tdprint;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.bluetooth.SslSocketFactories;
import app.mqtt.MqttManager;

/** A plain paho client on the test's side of the broker, with the app's own key stores. */
public class Observer {
    public final MqttClient client;
    public final BlockingQueue<String> got = new LinkedBlockingQueue<>();

    /** clientId null: an id of its own. */
    public Observer(Context context, String clientId, boolean cleanSession) throws Exception {
        // The same broker URI the app uses.
        client = new MqttClient(MqttManager.serverUri,
                clientId != null ? clientId : MqttClient.generateClientId(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(cleanSession);
        options.setSocketFactory(SslSocketFactories.createSslSocketFactory(context, "KEYSTORE_PASSWORD"));
        // Blocks until connected or throws.
        client.connect(options);
    }

    public void subscribe(String topic) throws Exception {
        // The listener runs on paho's thread, hence a thread-safe queue.
        client.subscribe(topic, 1, (t, message) -> got.add(new String(message.getPayload(), "UTF-8")));
    }

    public void publish(String topic, String payload, boolean retained) throws Exception {
        client.publish(topic, payload.getBytes("UTF-8"), 1, retained);
    }

    /** The page's msgData for a type 7 publish. */
    public static String publishData(String topic, String msg) throws Exception {
        // msg goes in as a JSON string, escaped, not as a nested object.
        return new JSONObject().put("topic", topic).put("msg", msg).toString();
    }

    /** The next message on the subscribed topics (the main looper runs meanwhile). */
    public String next() {
        String[] message = new String[1];
        // The condition stores what it polls. idleUntil throws on timeout, so next never returns
        // null.
        Page.idleUntil(() -> (message[0] = got.poll()) != null, 5000);
        return message[0];
    }

    public void close() {
        try {
            if (client.isConnected()) {
                // Allows up to 1000 ms for work in flight before disconnecting; close(true) then
                // forces the client shut.
                client.disconnect(1000);
            }
            client.close(true);
        } catch (Exception ignored) {
            // already gone (e.g. taken over)
        }
    }
}
