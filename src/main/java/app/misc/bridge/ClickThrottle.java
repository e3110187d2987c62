/*
 * Detects repeated clicks by keeping the uptimes of the last two calls in a shared static array
 * and answering whether the older one lies within the given window before now.
 */
package app.misc.bridge;

import android.os.SystemClock;

public final class ClickThrottle {
    private static final long[] clickTimes = new long[2];

    public static boolean isFastClick() {
        return isClickWithin(1500);
    }

    public static boolean isClickWithin(int durationMs) {
        System.arraycopy(clickTimes, 1, clickTimes, 0,
                clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        // Example: calls at 1000 and 2000 ms with a 1500 ms window give true, because 1000 >= 2000
        // - 1500.
        if (clickTimes[0] >= SystemClock.uptimeMillis() - durationMs) {
            return true;
        }
        return false;
    }
}
