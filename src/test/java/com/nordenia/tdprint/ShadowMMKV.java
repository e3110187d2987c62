/*
 * Replaces MMKV's storage with one static map shared by every MMKV object, so a value passed to
 * encode is what decodeString later returns for that key, and a key never encoded gives null.
 * initialize empties the map and forgets the cached instance, so each new Application starts with
 * nothing stored.
 */
package com.nordenia.tdprint;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

/** MMKV's native library does not load on the JVM: its calls are kept in memory. */
@Implements(MMKV.class)
public class ShadowMMKV {
    public static final Map<String, String> values = new HashMap<>();
    private static MMKV instance;

    @Implementation
    protected static String initialize(Context context) {
        values.clear();
        // Forgetting the instance makes the next defaultMMKV build a new shadowed object instead
        // of reusing one from an earlier test.
        instance = null;
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        if (instance == null) {
            instance = Shadow.newInstanceOf(MMKV.class);
        }
        return instance;
    }

    @Implementation
    protected String decodeString(String key) {
        return values.get(key);
    }

    @Implementation
    protected boolean encode(String key, String value) {
        values.put(key, value);
        return true;
    }
}
