/*
 * Static helpers that send the app's messages to android.util.Log, with one default tag for every
 * overload that is given no tag.
 */
package app.bluetooth;

import android.util.Log;

/**
 * The app's logger over android.util.Log: log and print at debug, info at info, error at error.
 * Null messages are logged as "null".
 */
public class Log2 {
    /**
     * Tag used by the overloads without a tag argument, so their messages can be filtered
     * together.
     */
    private static final String TAG = "Log2";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Same as log(tag, msg): both names end in Log.d.
     */
    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String msg) {
        log(TAG, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
