/*
 * Checks what happens to page publishes before the MQTT connection is up. Each is dropped and
 * raises reconnectCount by one. From the fifth on, a loading dialog shows and message 2001 is
 * scheduled ten seconds ahead, and the sixth schedules nothing more. Once the activity resumes,
 * the page hears "connect", the count resets, and a later publish reaches an Observer subscribed
 * to the app's topic. settle lets each publish finish on the JsBridge and MqttManager handler
 * threads before anything is asserted.
 */
package com.nordenia.tdprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.jsbridge.JsBridge;
import app.mqtt.MqttManager;

/** A fresh JVM: MqttManager is started here, so its first connection is this test's. */
@RunWith(RobolectricTestRunner.class)
public class MqttStartTest {

    /** Waits until each handler's thread has done what was queued on it before. */
    static void settle(Handler... handlers) throws InterruptedException {
        // A Handler runs its queue in order, so the latch opens only after everything posted
        // before it has run; it fails after 5 s. The handlers are settled in the order given, so
        // work one passes to the next is already queued when that one is settled.
        for (Handler handler : handlers) {
            CountDownLatch done = new CountDownLatch(1);
            handler.post(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void publishesBeforeConnectingAreDroppedOnlyTheFifthRetriesThenThePageHearsConnect() throws Exception {
        ShadowSystemProperties.override("ro.product.cpu.abilist", "x86");
        Application app = RuntimeEnvironment.getApplication();
        // The topic carries the app's own client id, so no other run shares it.
        String topic = "t/" + MyApplication.clientId;
        Observer observer = new Observer(app, null, true);
        observer.subscribe(topic);
        // Only created: the service's binding, and so the connection, waits for the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Page page = new Page(controller.get());
        MqttManager mqtt = MqttManager.getInstance();
        Handler[] path = {JsBridge.getInstance().handler, mqtt.handler};
        // Publish data built the same way as in MqttTest; the page sends it with type 7.
        String dropped = Observer.publishData(topic, "{\"cmd\":\"status\",\"n\":1}");
        long due = 0;
        for (int i = 1; i <= 6; i++) {
            page.send(7, dropped);
            settle(path);
            assertFalse(mqtt.isConnected());
            assertEquals(i, mqtt.reconnectCount);
            // Both the dialog and message 2001 appear at the fifth publish, not before.
            assertEquals(i >= 5, mqtt.loadingDialog != null);
            assertEquals(i >= 5, mqtt.handler.hasMessages(2001));
            if (i == 5) {
                // Ten seconds after the current uptime, which must equal the last task scheduled
                // on MqttManager's looper.
                due = SystemClock.uptimeMillis() + 10000;
                assertEquals(due, shadowOf(mqtt.handler.getLooper()).getLastScheduledTaskTime().toMillis());
                ArrayList<View> found = new ArrayList<>();
                mqtt.loadingDialog.getWindow().getDecorView().findViewsWithText(found,
                        app.getString(R.string.connect_loading), View.FIND_VIEWS_WITH_TEXT);
                assertEquals(1, found.size());
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // a later schedule would show
            }
        }
        // The sixth scheduled nothing more.
        assertEquals(due, shadowOf(mqtt.handler.getLooper()).getLastScheduledTaskTime().toMillis());

        controller.start().resume().visible();
        // As many toasts as publishes were dropped; the latest is the disconnect text.
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals("连接断开，请检查网络", ShadowToast.getTextOfLatestToast());
        // The page gets "connect" as a type 11 message once the connection is up.
        assertEquals("connect", page.await(11, 10000));
        // A successful connection resets the count that the loop drove to 6.
        assertEquals(0, mqtt.reconnectCount);

        String kept = "{\"cmd\":\"status\",\"n\":2}";
        // Sent after connecting, so it must reach the broker unchanged.
        page.send(7, Observer.publishData(topic, kept));
        assertEquals(kept, observer.next());

        observer.close();
    }
}
