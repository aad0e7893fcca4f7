/*
 * Shows a low-importance notification with the app name, the connected text and a lock icon. On
 * API 26 and later it goes through a channel created first, because a builder given a channel id
 * posts nothing without that channel.
 */
package g.a.b.j.loading;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.expressvpn.modyolo.R;

// Posts the "connected" notification.
public class VpnStateNotifier {
    private static final String CHANNEL = "vpn_state";
    private static VpnStateNotifier instance;

    public static VpnStateNotifier getInstance() {
        if (instance == null) {
            instance = new VpnStateNotifier();
        }
        return instance;
    }

    public void onConnected(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.connected));
        // The fixed id 1 replaces any earlier notification from here instead of adding another.
        manager.notify(1, builder.build());
    }
}
