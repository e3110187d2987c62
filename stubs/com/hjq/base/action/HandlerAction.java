// Stand-in for the hjq base library's HandlerAction: only the members this app calls.
package com.hjq.base.action;

import lib.base.action.HandlerUtil;

public interface HandlerAction {
    default boolean post(Runnable r) {
        return HandlerUtil.post(this, r);
    }

    default boolean postAtTime(Runnable r, long uptimeMillis) {
        return HandlerUtil.postAtTime(this, r, uptimeMillis);
    }

    default boolean postDelayed(Runnable r, long delayMillis) {
        return HandlerUtil.postDelayed(this, r, delayMillis);
    }

    default void cancel() {
        HandlerUtil.cancel(this);
    }
}
