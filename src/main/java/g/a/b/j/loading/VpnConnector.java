/*
 * Keeps, in one lazily created instance, how the current connection was started. It sends a
 * disconnect report with the host, whether the connection had been made and that connect type,
 * through UserPlanManager.upload. VpnManager's connect timeout reads the type to choose between
 * trying the next server and asking the user.
 */
package g.a.b.j.loading;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import app.core.vpn.util.Logger;
import app.vpn.core.net.api.ApiConfig;

// How the current connection was started, and its disconnect report.
public class VpnConnector {
    private static VpnConnector instance;
    private Activity activity;
    private String connectType = "";

    public static VpnConnector getInstance() {
        if (instance == null) {
            instance = new VpnConnector();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // "auto_connect" or "select_connect"
    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    String getConnectType() {
        return connectType;
    }

    public void reportDisconnect(Context context, String host, boolean connected) {
        // Only building the JSON is covered here; the upload runs on its own thread and logs its
        // own failures.
        try {
            JSONObject json = new JSONObject();
            json.put("host", host);
            json.put("connected", connected);
            json.put("connect_type", connectType);
            UserPlanManager.getInstance().upload(ApiConfig.getInstance().getDisconnectReportUrl(), json, context);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
