// Stand-in for the JPush SDK: only the members this app calls. The push service can't run here,
// so it keeps what it is given.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static boolean debugMode;
    public static boolean inited;
    public static String alias;
    public static int aliasSequence;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        inited = true;
    }

    public static void setAlias(Context ctx, int sequence, String a) {
        aliasSequence = sequence;
        alias = a;
    }
}
