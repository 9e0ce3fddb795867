package sdk.internal.core.util;

import android.util.Log;

import com.qingniu.qnble.utils.QNExternalLogManager;

/**
 * The SDK's log: each line goes to logcat and to the app's QNLogListener, if one is set.
 */
public class LogUtils {
    private static final String TAG = "QNSdk";

    public static void d(String tag, String... msg) {
        String line = tag + " " + String.join("", msg);
        Log.d(TAG, line);
        QNExternalLogManager.getInstance().log(line);
    }

    /**
     * Called with a tag and a message, or with the message alone.
     */
    public static void i(String... parts) {
        String line = String.join(" ", parts);
        Log.i(TAG, line);
        QNExternalLogManager.getInstance().log(line);
    }

    public static void e(String tag, String msg) {
        String line = tag + " " + msg;
        Log.e(TAG, line);
        QNExternalLogManager.getInstance().log(line);
    }
}
