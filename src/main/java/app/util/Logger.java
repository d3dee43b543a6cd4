package app.util;

import android.util.Log;

import com.quavidex.btsmart.ledshoes.AppConfig;

/**
 * Log output under one tag, written only when AppConfig.LOG_ENABLED is set.
 */
public class Logger {
    private static final String TAG = "ledshoes";

    /**
     * The logging switch; CorApp also starts analytics only when it is on.
     */
    public static boolean isEnabled() {
        return AppConfig.LOG_ENABLED;
    }

    public static void info(String msg) {
        if (isEnabled()) Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        if (isEnabled()) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        if (isEnabled()) Log.e(TAG, msg);
    }
}
