package app.core.vpn.logic.manager;

import app.core.vpn.model.ServerInfo;

/**
 * The pick made on the server list, read by the home screen: the picked server, whether a new
 * server was picked, and whether smart connect was picked back.
 */
public class ServerSelection {
    private static ServerSelection instance;

    public ServerInfo server = null;
    public boolean serverChanged = false;
    public boolean smartChanged = false;

    public static ServerSelection getInstance() {
        if (instance == null) {
            instance = new ServerSelection();
        }
        return instance;
    }
}
