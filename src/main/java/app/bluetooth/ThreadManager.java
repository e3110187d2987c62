/*
 * Holds one application-wide ThreadPool, built once in the static initializer when the class is
 * first used and handed out by getManager; WifiScanner.scanAsync submits work here. ThreadLogger
 * receives the pool's start, completion and error events and writes them to Log2.
 */
package app.bluetooth;

import work.thread.ThreadCallback;
import work.thread.ThreadPool;

/**
 * 管理线程池
 */

public final class ThreadManager {


    public static final ThreadPool manager;

    static {
        // The pool is built before any caller can read manager, so getManager never returns null.
        ThreadPool.Builder builder = ThreadPool.Builder.create(6);
        builder.setName("baseThread");
        builder.setPriority(10);
        builder.setCallback(new ThreadLogger());
        manager = builder.build();
    }

    public static class ThreadLogger implements ThreadCallback {
        private static final String TAG = "ThreadManager";

        @Override
        public void onError(String s, Throwable throwable) {
            // Only the throwable's message is logged, not its stack trace.
            Log2.error(TAG, s + " with error " + throwable.getMessage());

        }

        @Override
        public void onCompleted(String s) {
            Log2.info(TAG, s + " completed ");

        }

        @Override
        public void onStart(String s) {
            Log2.info(TAG, s + " start");
        }
    }

    public static ThreadPool getManager() {
        return manager;
    }


}
