/*
 * Prepares the test host around MyApplication.onCreate: the default handler and the broker URI are
 * set before it runs, and the MQTT service binding is registered after it.
 */
package com.nordenia.tdprint;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.nordenia.tdprint.common.MyApplication;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;

import app.mqtt.MqttManager;

/**
 * The app as the tests host it. Android always has a default uncaught-exception handler and the
 * JVM has none, and each test makes a new Application in one JVM: give the host the handler a
 * device would have before MyApplication installs CrashHandler over it. That handler stops the
 * thread instead of the JVM, so a crash can be shown without CrashHandler's exit. Robolectric binds
 * no service by itself: the host binds paho's MqttService, and the app's broker is the local one.
 */
public class TestApp extends MyApplication {

    /**
     * Unchecked, so the lambda handler can throw it without a throws clause; getCause gives back
     * the throwable the handler received.
     */
    public static class Handed extends RuntimeException {
        public Handed(Throwable cause) {
            super(cause);
        }
    }

    @Override
    public void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            throw new Handed(throwable);
        });
        MqttManager.serverUri = "ssl://127.0.0.1:18883";
        super.onCreate();
        // A real MqttService made through Robolectric; its binder is registered for that
        // component, so any bindService call aimed at MqttService receives it.
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, MqttService.class), service.onBind(new Intent()));
    }
}
