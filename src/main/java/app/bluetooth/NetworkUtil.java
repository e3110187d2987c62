/*
 * Network helpers: a per-install identifier generated once and cached both in a static field and
 * in preferences, a check for an active network, a UTF-8 URL decoder, and a sink that ignores a
 * string.
 */
package app.bluetooth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

public class NetworkUtil {
    public static String uniqueId;

    /**
     * Checks the static cache first, then the stored preference, and generates a new id only when
     * the stored value is empty; later processes reuse it through the preference.
     */
    public static String getUniqueId(Context context) {
        if (uniqueId == null) {
            String unique = (String) PrefsUtil.getPreference(context, "Tool_bs1", "");
            if (unique.equals("")) {
                Random random = new Random();
                int a = random.nextInt(1000);
                int b = random.nextInt(1000);
                int c = random.nextInt(1000);
                long t = System.currentTimeMillis();
                // Current millis plus three random numbers in 0..999, e.g. <millis>_42_7_913.
                String name = t + "_" + a + "_" + b + "_" + c;
                PrefsUtil.setPreference(context, "Tool_bs1", name + "");
                unique = name;
            }
            uniqueId = unique;
        }
        return uniqueId;
    }

    /**
     * 检测网络是否可用
     *
     * @return 如果网络可用则返回true，否则返回false
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        boolean network = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null here and so false.
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            network = true;
        } else {
            Log.i("tag", "MQTT no network");
        }
        return network;
    }

    /**
     * 解码url
     */
    @SuppressWarnings("deprecation")
    public static String decodeUrl(String url) {
        String str = null;
        try {
            // Turns %XX escapes and '+' into characters, e.g. "a%20b+c" becomes "a b c"; if the
            // caught exception occurs, null is returned.
            str = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Takes a value and does nothing with it; connectTo hands its log text here.
     */
    public static void discard(String value) {
    }
}
