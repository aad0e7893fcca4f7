/*
 * Keeps the remaining free seconds and a rewards count in the "free_time" preferences. init must
 * be called before any other method, since prefs is null until then.
 */
package g.a.b.j.loading;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

// The user's remaining free seconds, stored.
public class FreeTimeManager {
    private static FreeTimeManager instance;
    private SharedPreferences prefs;

    public static FreeTimeManager getInstance() {
        if (instance == null) {
            instance = new FreeTimeManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context keeps the preferences usable after the calling activity is gone.
        prefs = context.getApplicationContext().getSharedPreferences("free_time", Context.MODE_PRIVATE);
    }

    public long getRemainingTime() {
        return prefs.getLong("remaining", 0L);
    }

    private void setRemainingTime(long seconds) {
        // Clamped at 0, so a tick on an empty balance keeps 0 instead of going negative.
        prefs.edit().putLong("remaining", Math.max(0L, seconds)).apply();
    }

    // One second of connected time used.
    public void tick() {
        setRemainingTime(getRemainingTime() - 1);
    }

    public void addTime(long seconds) {
        setRemainingTime(getRemainingTime() + seconds);
    }

    public String getFormattedTime(Context context) {
        long seconds = getRemainingTime();
        // Hours are not wrapped: 90061 seconds shows as 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // Counts the rewarded videos watched to the end.
    public void recordReward(Context context) {
        prefs.edit().putInt("rewards", prefs.getInt("rewards", 0) + 1).apply();
    }
}
