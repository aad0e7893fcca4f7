/*
 * A singleton that records events only as "event: name" lines in the app log, through Logger.
 */
package app.core.vpn.analytics;

import android.content.Context;

import app.core.vpn.util.Logger;

public class Analytics {
    private static Analytics instance;

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(Context context, String name) {
        Logger.log("event: " + name);
    }
}
