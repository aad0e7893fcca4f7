/*
 * Rebuilds the free and VIP lists from ServerManager's stored servers and keeps each server's
 * selected flag in step with the shared pick in ServerSelection and
 * AppConfig.smartConnectSelected. select and selectSmartConnect write that pick and set exactly
 * one of serverChanged and smartChanged for the home screen to read. The lists hold the same
 * ServerInfo objects as ServerManager, so flags set here show there too.
 */
package g.a.b.j.loading;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;

import app.core.vpn.AppConfig;
import app.core.vpn.logic.manager.ServerSelection;
import app.core.vpn.model.ServerInfo;

/**
 * The server lists of the server list screen, the pick made there, and the colour of a ping.
 */
public class PingColors {
    private static PingColors instance;
    private ArrayList<ServerInfo> freeServers = new ArrayList<ServerInfo>();
    private ArrayList<ServerInfo> vipServers = new ArrayList<ServerInfo>();

    public static PingColors getInstance() {
        if (instance == null) {
            instance = new PingColors();
        }
        return instance;
    }

    // Splits the stored servers into free and VIP, marking the picked one.
    public void load(Context context) {
        ServerManager.getInstance().load(context);
        ServerInfo picked = ServerSelection.getInstance().server;
        freeServers = new ArrayList<ServerInfo>();
        vipServers = new ArrayList<ServerInfo>();
        for (ServerInfo server : ServerManager.getInstance().getServers()) {
            // Matching is by host because the picked object may come from an earlier load; with
            // smart connect on, no server is marked.
            server.setSelected(!AppConfig.smartConnectSelected && picked != null && picked.getHost().equals(server.getHost()));
            // Any vip_type other than 1 counts as free.
            if (server.getVipType() == 1) {
                vipServers.add(server);
            } else {
                freeServers.add(server);
            }
        }
    }

    public ArrayList<ServerInfo> getFreeServers() {
        return freeServers;
    }

    public ArrayList<ServerInfo> getVipServers() {
        return vipServers;
    }

    public void select(ArrayList<ServerInfo> list, int index) {
        clearSelection(list);
        // index must lie within the list, or get throws.
        list.get(index).setSelected(true);
        ServerSelection.getInstance().server = list.get(index);
        ServerSelection.getInstance().serverChanged = true;
        ServerSelection.getInstance().smartChanged = false;
        AppConfig.smartConnectSelected = false;
    }

    public void clearSelection(ArrayList<ServerInfo> list) {
        for (ServerInfo server : list) {
            server.setSelected(false);
        }
    }

    public void selectSmartConnect() {
        ServerSelection.getInstance().smartChanged = true;
        ServerSelection.getInstance().serverChanged = false;
        AppConfig.smartConnectSelected = true;
    }

    public ArrayList<ServerInfo> sortServers(ArrayList<ServerInfo> list) {
        // Sorts a copy, so the given list keeps its order.
        ArrayList<ServerInfo> sorted = new ArrayList<ServerInfo>(list);
        Collections.sort(sorted, ServerManager.BY_PING);
        return sorted;
    }

    // Green under 200 ms, orange under 500 ms, red above.
    public int getColor(int ping) {
        // Each bound is exclusive: 350 gives orange and 500 gives red.
        if (ping < 200) {
            return Color.rgb(0x2E, 0xB8, 0x72);
        } else if (ping < 500) {
            return Color.rgb(0xF5, 0xA6, 0x23);
        }
        return Color.rgb(0xE5, 0x39, 0x35);
    }
}
