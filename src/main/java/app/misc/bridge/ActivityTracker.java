/*
 * Keeps a registry of live activities so they can be finished in bulk; it is fed by application
 * lifecycle callbacks once register has been called. Each activity is stored under a key made of
 * its class name plus its hash code in hex. Creation adds an activity, destruction removes it, and
 * create, start and resume each record it as the top key. finishAllExcept walks a snapshot of the
 * keys and finishes each tracked activity that is not already finishing and whose exact class is
 * not in the given list. The map and top key have no locking of their own.
 */
package app.misc.bridge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.collection.ArrayMap;

/***
 * Activity管理器
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile ActivityTracker instance;
    private final ArrayMap<String, Activity> activities = new ArrayMap<>();
    /**
     * Key of the activity most recently created, started or resumed; cleared only when that same
     * activity is destroyed.
     */
    private String topKey;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Activities created before this call are not recorded, because their onActivityCreated never
     * reaches this tracker.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topKey = keyOf(activity);
        activities.put(keyOf(activity), activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(keyOf(activity));
        // The top key is cleared only if the destroyed activity was the top one, so destroying a
        // background activity leaves it in place.
        if (keyOf(activity).equals(topKey)) {
            topKey = null;
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        topKey = keyOf(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        topKey = keyOf(activity);
    }


    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /***
     * 关闭所有Activity
     */
    public void finishAll() {
        // Passing no classes gives an empty whitelist, so every tracked activity not already
        // finishing is finished.
        finishAllExcept();
    }

    /***
     * 关闭其它非保留的Activity
     */
    @SafeVarargs
    public final void finishAllExcept(Class<? extends Activity>... whiteList) {
        // Keys are copied to an array first so that removing entries inside the loop does not
        // disturb the iteration.
        String[] keys = activities.keySet().toArray(new String[0]);
        for (String key : keys) {
            // 判断当前的Activity是否已经销毁
            Activity activity = activities.get(key);
            // Entries already finishing are skipped and stay in the map until onActivityDestroyed
            // removes them.
            if (activity == null || activity.isFinishing()) {
                continue;
            }
            // 判断是否为保留的Activity
            boolean isPreserve = false;
            if (whiteList != null) {
                for (Class<? extends Activity> cls : whiteList) {
                    // Exact class match, so subclasses are not covered: with a whitelist holding
                    // only A, an instance of a subclass of A is still finished.
                    if (activity.getClass() == cls) {
                        // 证明当前Activity在白名单中，需要保留该Activity
                        isPreserve = true;
                    }
                }
            }
            if (!isPreserve) {
                // 关闭不需要保留的Activity
                activity.finish();
                // Removed right away instead of waiting for onActivityDestroyed, whose later
                // remove then finds nothing.
                activities.remove(key);
            }
        }
    }

    private static String keyOf(Object obj) {
        // Example: an activity of class a.B with hash code 255 gets the key "a.Bff". Two instances
        // of one class get different keys unless their hash codes collide.
        return obj.getClass().getName() + Integer.toHexString(obj.hashCode());
    }

}
