/*
 * Wraps the "qn_sdk" preferences in one process-wide instance, created under a lock from the
 * application context; later calls ignore the context they pass.
 */
package sdk.internal.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, such as when the config server was last asked.
 */
public class SpUtils {
    private static SpUtils instance;
    private final SharedPreferences prefs;

    private SpUtils(Context context) {
        prefs = context.getSharedPreferences("qn_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtils(context.getApplicationContext());
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background, but an immediate getLong already sees the new
        // value.
        prefs.edit().putLong(key, value).apply();
    }
}
