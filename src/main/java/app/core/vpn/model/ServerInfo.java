/*
 * One server parsed from a backend JSON object by fromJson. The ping is never read from the JSON:
 * ServerManager sets it later from stored measurements. The selected flag is set by the server
 * list code. A missing key falls back to an empty string, 0, false or a multiplier of 1.
 */
package app.core.vpn.model;

import org.json.JSONObject;

/**
 * One VPN server of the backend's list. host is the server's address; vipType 1 marks a VIP
 * server; ping is the last measured connect time in ms ("" when unknown), shown multiplied by
 * pingMultiplier.
 */
public class ServerInfo {
    private String name = "";
    private String countryCode = "";
    private String countryName = "";
    private String host = "";
    /**
     * Any value other than 1 counts as a free server in the split and pick code.
     */
    private int vipType = 0;
    private String ping = "";
    /**
     * Scales the measured ping for display and sorting. For example, a ping of 120 with a
     * multiplier of 1.5 is shown and sorted as 180.
     */
    private double pingMultiplier = 1;
    private boolean selected = false;
    /**
     * A busy server is left out of automatic picks for non-VIP users in ServerManager.pickServer.
     */
    private boolean busy = false;
    private boolean custom = false;
    private String customHost = "";
    private String customPort = "";
    private String customPassword = "";

    public static ServerInfo fromJson(JSONObject json) {
        ServerInfo server = new ServerInfo();
        server.name = json.optString("name");
        server.countryCode = json.optString("country_code");
        server.countryName = json.optString("country_name");
        server.host = json.optString("host");
        server.vipType = json.optInt("vip_type");
        // A missing ping_multiplier gives 1, so the shown ping equals the measured one.
        server.pingMultiplier = json.optDouble("ping_multiplier", 1);
        server.busy = json.optBoolean("busy");
        server.custom = json.optBoolean("custom");
        server.customHost = json.optString("custom_host");
        server.customPort = json.optString("custom_port");
        server.customPassword = json.optString("custom_password");
        return server;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getHost() {
        return host;
    }

    public int getVipType() {
        return vipType;
    }

    public String getPing() {
        return ping;
    }

    /**
     * Set from the stored pings on each load and after each measurement; an empty string means no
     * ping is known.
     */
    public void setPing(String ping) {
        this.ping = ping;
    }

    public double getPingMultiplier() {
        return pingMultiplier;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isCustom() {
        return custom;
    }

    public String getCustomHost() {
        return customHost;
    }

    public String getCustomPort() {
        return customPort;
    }

    public String getCustomPassword() {
        return customPassword;
    }
}
