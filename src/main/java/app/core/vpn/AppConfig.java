package app.core.vpn;

import app.core.account.model.UserInfo;

public class AppConfig {
    // ping_completed / ping_undone is logged once per process
    public static boolean pingReported = false;
    // the first smart connect of the process waits longer
    public static boolean autoConnectStarted = false;
    // the first VPN stop asks for the VPN permission
    public static boolean stopHandled = false;
    // a ping round of the server list is running
    public static boolean pinging = false;
    // the server list may be fetched again (false while the server list screen shows)
    public static boolean refreshAllowed = true;
    // smart connect is the current choice on the server list
    public static boolean smartConnectSelected = true;

    public static UserInfo userInfo = null;

    // tunnel settings shared by every server that has no custom ones
    public static String defaultPort = "8388";
    public static String defaultPassword = "encrypt-vpn";
    public static String encryptMethod = "aes-256-cfb";
}
