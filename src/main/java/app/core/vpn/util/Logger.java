/*
 * Thin wrappers that write info, debug and error lines under one shared log tag.
 */
package app.core.vpn.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "EncryptVpn";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(Throwable t) {
        // String.valueOf turns a missing exception message into "null", so the line is still
        // logged.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
