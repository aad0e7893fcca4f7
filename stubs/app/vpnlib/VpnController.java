// Stand-in for the VPN library and its tunnel engine (not served by any registry): see README.
// The tunnel is a plain TCP connection to the server's host and port; no traffic is routed.
package vpnlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;

import app.core.vpn.listener.VpnStateListener;

/**
 * Connects after the VPN permission, through VpnService.prepare and onActivityResult. The state
 * goes to the listener that init got, on the main thread: connected, stopped (a failed or ended
 * tunnel, or a disconnect) or cancelled (the permission was refused).
 */
public class VpnController {
    private static final int REQUEST_PERMISSION = 0x5650;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // an attempt is under way
    public static boolean starting = false;
    private static boolean connected = false;
    private static VpnStateListener listener;
    private static String host;
    private static int port;
    private static Tunnel tunnel;

    public static void init(VpnStateListener stateListener) {
        listener = stateListener;
    }

    public static void bindService(Context context) {
    }

    public static void configure(Context context, String serverHost, int serverPort, String password, String method) {
        host = serverHost;
        port = serverPort;
    }

    public static void connect(Activity activity) {
        starting = true;
        Intent permission = VpnService.prepare(activity);
        if (permission != null) {
            activity.startActivityForResult(permission, REQUEST_PERMISSION);
        } else {
            startTunnel();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            startTunnel();
        } else {
            starting = false;
            listener.onVpnCancelled();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    // Ends the tunnel, or the attempt under way.
    public static void disconnect() {
        Tunnel current = tunnel;
        boolean stopping = current != null || starting;
        tunnel = null;
        starting = false;
        connected = false;
        if (current != null) {
            current.close();
        }
        if (stopping) {
            notifyStopped();
        }
    }

    public static void destroy(Context context) {
        listener = null;
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onResume() {
    }

    private static void startTunnel() {
        if (tunnel != null) {
            disconnect();
        }
        starting = true;
        tunnel = new Tunnel(host, port);
        tunnel.start();
    }

    private static void notifyStopped() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVpnStopped();
                }
            }
        });
    }

    // The connection to the server; it ends when the server closes it or disconnect closes it.
    private static class Tunnel extends Thread {
        private final String host;
        private final int port;
        private final Socket socket = new Socket();

        Tunnel(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            try {
                socket.connect(new InetSocketAddress(host, port), 5000);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tunnel == Tunnel.this) {
                            starting = false;
                            connected = true;
                            listener.onVpnConnected();
                        }
                    }
                });
                while (socket.getInputStream().read() >= 0) {
                    // the tunnel carries nothing; it only lasts
                }
            } catch (Exception e) {
                // failed or ended
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (tunnel == Tunnel.this) {
                        tunnel = null;
                        starting = false;
                        connected = false;
                        listener.onVpnStopped();
                    }
                }
            });
        }

        void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
