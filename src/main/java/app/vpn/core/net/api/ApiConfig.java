/*
 * Builds each endpoint URL by appending a fixed path to the base. The base is read from
 * preferences anew on every call, so a changed base_url applies at once.
 */
package app.vpn.core.net.api;

import android.content.Context;

import com.bige0.shadowsocksr.SpddeyVpnApplication;
import com.expressvpn.modyolo.R;

/**
 * The backend's URLs, all under one base URL: the stored "base_url" setting, or the api_base_url
 * string when it is not set.
 */
public class ApiConfig {
    private static ApiConfig instance;

    public static ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }

    private String url(String path) {
        // Uses the static application instance, so SpddeyVpnApplication.onCreate must have run
        // first.
        Context context = SpddeyVpnApplication.instance;
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("base_url", context.getString(R.string.api_base_url)) + path;
    }

    public String getServerListUrl() {
        return url("/servers");
    }

    public String getServerClickUrl() {
        return url("/report/server_click");
    }

    public String getConnectReportUrl() {
        return url("/report/connect");
    }

    public String getDisconnectReportUrl() {
        return url("/report/disconnect");
    }

    public String getPurchaseCheckUrl() {
        return url("/purchase/check");
    }

    public String getFeedbackUrl() {
        return url("/feedback");
    }
}
