/*
 * Runs MQTT through the page and a real broker. The page subscribes, unsubscribes and publishes
 * through JsBridge messages of types 5, 6 and 7 and receives deliveries as type 1. An Observer
 * client does the publishing or listening on the broker's side. Each test gets a new MainActivity
 * and Page, and setUp waits until MqttManager is connected. Topics are prefixed with the app's
 * client id, and each test adds its own suffix.
 */
package com.nordenia.tdprint;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import app.mqtt.MqttManager;

/** MQTT through the page and the broker; MqttManager and its connection stay for the whole class. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    /**
     * Static, because JUnit makes a new instance for every test while the JVM and the singleton
     * stay.
     */
    static boolean started; // the first test of the JVM starts MqttManager
    Application app;
    Page page;
    Observer observer;
    String topic; // of this JVM: retained messages left on the broker reach no later run

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("ro.product.cpu.abilist", "x86");
        app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        page = new Page(main.get());
        main.start().resume().visible();
        if (!started) {
            // Only the first test sees the "connect" notice. A later test would wait for it in
            // vain, since the connection already stands.
            assertEquals("connect", page.await(11, 10000));
            started = true;
        }
        // Every test waits here, so one that follows lostConnectionTellsThePage starts connected
        // again or times out.
        Page.idleUntil(MqttManager.getInstance()::isConnected, 10000);
        // Its own generated id and a clean session, so it never takes the app's session.
        observer = new Observer(app, null, true);
        topic = "t/" + MyApplication.clientId + "/";
    }

    @After
    public void tearDown() {
        observer.close();
    }

    /**
     * A JSON array with one topic, the form type 5 and type 6 data take here.
     */
    static String list(String topic) {
        return "[\"" + topic + "\"]";
    }

    @Test
    public void lostConnectionTellsThePage() throws Exception {
        // A client with the app's id takes its session over: the broker drops the app's connection.
        Observer usurper = new Observer(app, MyApplication.clientId, false);
        // The page hears the drop as a type 11 "disconnect".
        assertEquals("disconnect", page.await(11, 5000));
        usurper.close();
    }

    @Test
    public void messageOnASubscribedTopicReachesThePage() throws Exception {
        page.send(5, list(topic + "a"));
        // Retained, so the message arrives even if the subscribe is still on its way when it is
        // published.
        observer.publish(topic + "a", "hello", true);
        assertEquals("hello", page.await(1, 5000));
    }

    @Test
    public void unsubscribedTopicNoLongerReachesThePage() throws Exception {
        page.send(5, list(topic + "b"));
        observer.publish(topic + "b", "1", true);
        assertEquals("1", page.await(1, 5000));
        // Unsubscribes from b, then subscribes to c.
        page.send(6, list(topic + "b"));
        page.send(5, list(topic + "c"));
        observer.publish(topic + "c", "2", true);
        assertEquals("2", page.await(1, 5000));
        // The broker handles the app's requests, and delivers to it, in order.
        observer.publish(topic + "b", "3", false);
        observer.publish(topic + "c", "4", false);
        // Deliveries come in order, so "4" coming next as type 1 proves "3" on the dropped topic
        // never reached the page.
        assertEquals("4", page.await(1, 5000));
    }

    @Test
    public void publishedMessageReachesTheBrokerAsItIs() throws Exception {
        observer.subscribe(topic + "p");
        String msg = "{\"cmd\":\"status\",\"id\":3,\"url\":\"a%20b\"}";
        page.send(7, Observer.publishData(topic + "p", msg));
        // A status command passes through unchanged, with its %20 still encoded.
        assertEquals(msg, observer.next());
    }

    @Test
    public void printCommandIsReshapedWithDecodedUrls() throws Exception {
        observer.subscribe(topic + "q");
        page.send(7, Observer.publishData(topic + "q", "{\"cmd\":\"print\",\"id\":7,\"name\":\"cube\","
                + "\"url\":\"http%3A%2F%2F127.0.0.1%2Fa%20b.gcode\",\"picurl\":\"http%3A%2F%2F127.0.0.1%2Fa.png%3Fs%3D1\"}"));
        JSONObject sent = new JSONObject(observer.next());
        // Exactly four keys: cmd, id and both decoded URLs. name is dropped from the print
        // command.
        assertEquals(4, sent.length());
        assertEquals("print", sent.getString("cmd"));
        assertEquals(7, sent.getInt("id"));
        assertEquals("http://127.0.0.1/a b.gcode", sent.getString("url"));
        assertEquals("http://127.0.0.1/a.png?s=1", sent.getString("picurl"));
    }
}
