// Stand-in for the JCore SDK (under JPush): only the member this app calls; it keeps what it is given.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static boolean wakeEnable;

    public static void setWakeEnable(Context ctx, boolean enable) {
        wakeEnable = enable;
    }
}
