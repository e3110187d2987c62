// Stand-in for the hjq base library's HandlerAction bodies: main-thread posting keyed by the caller.
package lib.base.action;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.hjq.base.action.HandlerAction;

public final class HandlerUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private HandlerUtil() {
    }

    public static boolean post(HandlerAction a, Runnable r) {
        return postDelayed(a, r, 0);
    }

    public static boolean postDelayed(HandlerAction a, Runnable r, long delay) {
        return postAtTime(a, r, SystemClock.uptimeMillis() + Math.max(0, delay));
    }

    public static boolean postAtTime(HandlerAction a, Runnable r, long uptimeMillis) {
        return HANDLER.postAtTime(r, a, uptimeMillis);
    }

    public static void cancel(HandlerAction a) {
        HANDLER.removeCallbacksAndMessages(a);
    }
}
