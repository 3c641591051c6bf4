package talneno.common;

import android.util.Log;

/**
 * Log lines of the talneno library.
 */
public final class LogUtil {
    private static final String TAG = "talneno";

    private LogUtil() {
    }

    public static void print(String message) {
        Log.v(TAG, String.valueOf(message));
    }
}
