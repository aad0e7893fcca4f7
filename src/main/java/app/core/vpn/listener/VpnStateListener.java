package app.core.vpn.listener;

public interface VpnStateListener {
    void onVpnStopped();

    // The VPN permission was refused.
    void onVpnCancelled();

    void onVpnConnected();
}
