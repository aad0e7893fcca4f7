/*
 * A singleton that only writes each tracked name to the app log as "track: name".
 */
package g.a.b.j.loading;

import android.content.Context;

import app.core.vpn.util.Logger;

// Page and click tracking.
public class EventTracker {
    private static EventTracker instance;

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(Context context, String name) {
        Logger.log("track: " + name);
    }
}
