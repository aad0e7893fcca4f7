package g.a.b.j.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.expressvpn.modyolo.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import app.core.vpn.AppConfig;
import app.core.vpn.analytics.Analytics;
import app.core.vpn.model.ServerInfo;
import app.core.vpn.util.Logger;
import app.core.vpn.util.drawable.DrawableLoader;
import app.vpn.core.net.api.ApiConfig;
import billing.Store;
import encrypt.vpn.main.ui.view.activity.MainActivity;
import encrypt.vpn.main.ui.view.activity.VideoConfirmActivity;
import vpnlib.VpnController;

/**
 * The home screen's connection work: the server list, the server shown in the channel bar, the
 * connect timeout and the reports to the backend. The home screen's handler gets message 1 (try
 * the next server), 2 (offer the server list or smart connect), 10 (show the location being
 * connected) and 11 (show the interstitial after a connection) from here.
 */
public class VpnManager {
    // an attempt that has not connected by then is given up
    static final long CONNECT_TIMEOUT = 10000;
    // a second tap sooner than this is ignored
    private static final long CLICK_INTERVAL = 500;
    private static VpnManager instance;

    public boolean clickHandled = false;
    private long lastClickTime = 0L;
    private Activity activity;
    private Handler handler;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private Runnable statusTask;
    private long connectStartTime = 0L;

    public static VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    // The stored server list.
    public void loadData() {
        ServerManager.getInstance().load(activity);
    }

    // Fetches the server list in the background, stores it and pings the servers.
    public void checkServers() {
        if (!AppConfig.refreshAllowed) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream input = new URL(ApiConfig.getInstance().getServerListUrl()).openStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = input.read(buffer)) > 0; ) {
                        output.write(buffer, 0, n);
                    }
                    input.close();
                    final String json = output.toString("UTF-8");
                    timer.post(new Runnable() {
                        @Override
                        public void run() {
                            ServerManager.getInstance().store(context, json);
                            ServerManager.getInstance().pingServers(context, false);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }.start();
    }

    // The server's flag and name in the home screen's channel bar.
    public void showServer(ServerInfo server) {
        if (server == null || activity == null) {
            return;
        }
        ImageView flag = activity.findViewById(R.id.chann_id_img);
        flag.setImageDrawable(DrawableLoader.getInstance().loadDrawable(activity, "assets/res/country_drawable/" + server.getCountryCode() + "@2x.png"));
        updateLocation(server.getName());
    }

    public void updateLocation(String name) {
        ((TextView) activity.findViewById(R.id.chann_contry_text)).setText(name);
    }

    /**
     * One connect attempt to MainActivity.currentHost: shows where it goes, and gives it
     * CONNECT_TIMEOUT to connect before the next server is tried (auto connect) or the user is
     * asked (selected server).
     */
    public void prepareConnect(Context context) {
        ServerInfo server = ServerManager.getInstance().findByHost(MainActivity.currentHost);
        if (server != null) {
            handler.sendMessage(handler.obtainMessage(10, server.getName()));
        }
        setStatusTask(new Runnable() {
            @Override
            public void run() {
                if (!VpnController.isConnected()) {
                    VpnController.disconnect();
                    handler.sendEmptyMessage("auto_connect".equals(VpnConnector.getInstance().getConnectType()) ? 1 : 2);
                }
            }
        });
    }

    // Replaces the pending connect timeout; null only cancels it.
    public void setStatusTask(Runnable task) {
        if (statusTask != null) {
            timer.removeCallbacks(statusTask);
        }
        statusTask = task;
        if (task != null) {
            timer.postDelayed(task, CONNECT_TIMEOUT);
        }
    }

    public void startConnectTiming() {
        connectStartTime = SystemClock.elapsedRealtime();
    }

    public void stopConnectTiming() {
        connectStartTime = 0L;
        setStatusTask(null);
    }

    public void onConnected(Handler handler, long startTime, String host) {
        reportConnect(host, AppConfig.defaultPort, 2, System.currentTimeMillis() - startTime);
        handler.sendEmptyMessage(11);
    }

    // state 1: an attempt starts, 2: connected after time ms
    public void reportConnect(String host, String port, int state, long time) {
        try {
            JSONObject json = new JSONObject();
            json.put("host", host);
            json.put("port", port);
            json.put("state", state);
            json.put("time", time);
            UserPlanManager.getInstance().upload(ApiConfig.getInstance().getConnectReportUrl(), json, activity);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public boolean canClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // Like canClick, and only once for each tap of a connect button.
    public boolean canConnectClick() {
        if (clickHandled) {
            return false;
        }
        clickHandled = true;
        return canClick();
    }

    public void closeMenu(DrawerLayout drawerLayout) {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void onMenuOpened(Context context) {
        Analytics.getInstance().logEvent(context, "menu_opened");
    }

    // Level 100 once the store holds a purchase; the home screen then drops its free-time controls.
    public void refreshVipState() {
        if (Store.hasPurchase()) {
            UserPlanManager.getInstance().setUserLevel(100);
        }
        if (MainActivity.instance != null) {
            MainActivity.instance.updateVipState();
        }
    }

    public void verifyPurchase(String transactionId, String purchaseToken) {
        try {
            JSONObject json = new JSONObject();
            json.put("transaction_id", transactionId);
            json.put("purchase_token", purchaseToken);
            UserPlanManager.getInstance().upload(ApiConfig.getInstance().getPurchaseCheckUrl(), json, activity);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // Opens the reward page of that type.
    public void showNotice(int type) {
        Intent intent = new Intent(activity, VideoConfirmActivity.class);
        intent.putExtra("page_type", type);
        activity.startActivity(intent);
    }

    public void release() {
        setStatusTask(null);
        activity = null;
        handler = null;
    }
}
