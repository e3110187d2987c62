package com.nordenia.tdprint;

import com.nordenia.tdprint.common.MyApplication;

/**
 * The app as the tests host it. Android always has a default uncaught-exception handler and the
 * JVM has none, and each test makes a new Application in one JVM: give the host the handler a
 * device would have before MyApplication installs CrashHandler over it. That handler stops the
 * thread instead of the JVM, so a crash can be shown without CrashHandler's exit.
 */
public class TestApp extends MyApplication {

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
        super.onCreate();
    }
}
