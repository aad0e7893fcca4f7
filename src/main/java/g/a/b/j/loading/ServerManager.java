/*
 * Loads the stored server list JSON, attaches each server's stored ping by host, and ranks servers
 * by shown ping for automatic picks. store saves a new list and reloads it. pingServers measures
 * TCP connect times on a background thread and writes the results into both the shared ServerInfo
 * objects and the "pings" preferences. Pings are keyed by host, not by position, so they survive
 * list reloads.
 */
package g.a.b.j.loading;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.core.vpn.AppConfig;
import app.core.vpn.model.ServerInfo;
import app.core.vpn.util.Logger;

/**
 * The backend's server list, stored as it came, and the pings measured to each server, stored by
 * host.
 */
public class ServerManager {
    private static ServerManager instance;
    /**
     * Replaced whole on each load, so lists taken earlier keep the old objects.
     */
    private ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();

    // Lowest shown ping first; servers without a ping last.
    static final Comparator<ServerInfo> BY_PING = new Comparator<ServerInfo>() {
        @Override
        public int compare(ServerInfo a, ServerInfo b) {
            // Long.compare avoids the overflow that a subtraction would hit with Long.MAX_VALUE.
            return Long.compare(shownPing(a), shownPing(b));
        }
    };

    public static ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    static long shownPing(ServerInfo server) {
        try {
            // The multiplier is applied before truncating: ping "120" with multiplier 1.25 gives
            // 150. An empty or non-numeric ping gives Long.MAX_VALUE.
            return (long) (Integer.parseInt(server.getPing()) * server.getPingMultiplier());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    // Reads the stored list and pings.
    public void load(Context context) {
        ArrayList<ServerInfo> list = new ArrayList<ServerInfo>();
        SharedPreferences pings = context.getSharedPreferences("pings", Context.MODE_PRIVATE);
        try {
            // A missing list reads as "{}", which has no "servers" array, so nothing is added.
            String json = context.getSharedPreferences("servers", Context.MODE_PRIVATE).getString("list", "{}");
            JSONArray array = new JSONObject(json).optJSONArray("servers");
            for (int i = 0; array != null && i < array.length(); i++) {
                ServerInfo server = ServerInfo.fromJson(array.getJSONObject(i));
                server.setPing(pings.getString(server.getHost(), ""));
                list.add(server);
            }
        } catch (Exception e) {
            // A parse error keeps the servers read before it, since list is assigned after the
            // catch.
            Logger.error(e);
        }
        servers = list;
    }

    void store(Context context, String json) {
        // commit writes before load reads, so the reload sees the new list.
        context.getSharedPreferences("servers", Context.MODE_PRIVATE).edit().putString("list", json).commit();
        load(context);
    }

    public ArrayList<ServerInfo> getServers() {
        return servers;
    }

    public ServerInfo findByHost(String host) {
        for (ServerInfo server : servers) {
            // When hosts repeat, the first match wins.
            if (server.getHost().equals(host)) {
                return server;
            }
        }
        return null;
    }

    // The index-th best server by ping among those the user may use; null past the end.
    public ServerInfo pickServer(Context context, int index) {
        // User level 100 counts as VIP and may use every server, busy or VIP; other users get only
        // free servers that are not busy.
        boolean vip = UserPlanManager.getInstance().getUserLevel() == 100;
        ArrayList<ServerInfo> usable = new ArrayList<ServerInfo>();
        for (ServerInfo server : servers) {
            if (vip || (server.getVipType() != 1 && !server.isBusy())) {
                usable.add(server);
            }
        }
        Collections.sort(usable, BY_PING);
        // Index 0 is the fastest usable server. An index past the end, or no usable server at all,
        // gives null.
        return index < usable.size() ? usable.get(index) : null;
    }

    public boolean hasPingResults(Context context) {
        // True once any ping is stored for any host, even a host no longer listed.
        return !context.getSharedPreferences("pings", Context.MODE_PRIVATE).getAll().isEmpty();
    }

    /**
     * Measures the TCP connect time to each server's tunnel port in the background and stores it;
     * an unreachable server loses its ping. With refresh false, servers that have a ping are
     * skipped.
     */
    public void pingServers(Context context, final boolean refresh) {
        final SharedPreferences pings = context.getSharedPreferences("pings", Context.MODE_PRIVATE);
        // Copying the list lets load replace servers while the thread runs; the ServerInfo objects
        // themselves are still shared.
        final ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(servers);
        new Thread() {
            @Override
            public void run() {
                for (ServerInfo server : list) {
                    if (!refresh && !"".equals(server.getPing())) {
                        continue;
                    }
                    String ping = "";
                    Socket socket = new Socket();
                    try {
                        long start = System.nanoTime();
                        // Every server is probed on the shared default tunnel port with a 2-second
                        // timeout; a timeout or any error leaves ping empty.
                        socket.connect(new InetSocketAddress(server.getHost(), Integer.parseInt(AppConfig.defaultPort)), 2000);
                        // rounded up, so a reachable server never shows 0 ms
                        ping = String.valueOf((System.nanoTime() - start + 999999) / 1000000);
                    } catch (Exception e) {
                        Logger.log("ping " + server.getHost() + ": " + e);
                    } finally {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                    // The empty result is written too, so a failed probe clears an older ping.
                    server.setPing(ping);
                    if ("".equals(ping)) {
                        // Each result is committed right away, so pings measured before the thread
                        // ends are kept.
                        pings.edit().remove(server.getHost()).commit();
                    } else {
                        pings.edit().putString(server.getHost(), ping).commit();
                    }
                }
            }
        }.start();
    }
}
