/*
 * Stores the user's level as an int in the private "user" preferences, builds an immutable
 * PlanConfig from three integer resources on each request, and sends JSON reports as POST requests
 * on a new thread per call. One instance is created on the first getInstance call and reused after
 * that. VpnConnector and VpnManager call upload for their connect, disconnect and purchase
 * reports, and VpnManager sets level 100 through setUserLevel.
 */
package g.a.b.j.loading;

import android.content.Context;
import android.content.SharedPreferences;

import com.bige0.shadowsocksr.SpddeyVpnApplication;
import com.expressvpn.modyolo.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.vpn.util.Logger;

/**
 * The user's level (100 = VIP), the free plan's values, and the reports posted to the backend.
 */
public class UserPlanManager {
    private static UserPlanManager instance;

    public static UserPlanManager getInstance() {
        if (instance == null) {
            instance = new UserPlanManager();
        }
        return instance;
    }

    /**
     * Fetched again on each call through the application's static instance, so reading or writing
     * the level needs the application object to exist first.
     */
    private SharedPreferences prefs() {
        return SpddeyVpnApplication.instance.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public int getUserLevel() {
        // 0 until a level has been stored.
        return prefs().getInt("level", 0);
    }

    void setUserLevel(int level) {
        // commit writes synchronously on the calling thread. The method is package-private, so
        // only code in this package can change the level.
        prefs().edit().putInt("level", level).commit();
    }

    public PlanConfig getPlanConfig(Context context) {
        return new PlanConfig(context.getResources().getInteger(R.integer.max_free_time),
                context.getResources().getInteger(R.integer.reward_time),
                context.getResources().getInteger(R.integer.no_ad_free_time));
    }

    // Posts the JSON to the URL in the background.
    public void upload(final String url, final JSONObject json, Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    // Needed before getOutputStream, which is what sends the request body.
                    connection.setDoOutput(true);
                    OutputStream output = connection.getOutputStream();
                    output.write(json.toString().getBytes("UTF-8"));
                    output.close();
                    // getResponseCode waits for the server's answer; the response body is never
                    // read.
                    Logger.log("upload " + url + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    // Any failure, from a malformed URL to no network, is only logged and nothing
                    // retries.
                    Logger.error(e);
                }
            }
        }.start();
    }

    // The free plan, in seconds.
    public static class PlanConfig {
        private final int maxFreeTime;
        private final int rewardTime;
        private final int noAdFreeTime;

        PlanConfig(int maxFreeTime, int rewardTime, int noAdFreeTime) {
            this.maxFreeTime = maxFreeTime;
            this.rewardTime = rewardTime;
            this.noAdFreeTime = noAdFreeTime;
        }

        public int getMaxFreeTime() {
            return maxFreeTime;
        }

        public int getRewardTime() {
            return rewardTime;
        }

        public int getNoAdFreeTime() {
            return noAdFreeTime;
        }
    }
}
