/*
 * Builds an AlertDialog whose message and button labels depend on type, with each button routed to
 * the listener.
 */
package encrypt.vpn.main.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.expressvpn.modyolo.R;

import app.core.vpn.listener.DialogListener;

/**
 * A question with confirm and cancel: 1 disconnect before testing pings, 5 connection failed
 * (server list or smart connect), 7 disconnect, 8 no network.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Activity activity, int type, final DialogListener listener) {
        super(activity);
        // These defaults cover type 8 and any type not listed: the no-network message with OK and
        // Cancel.
        int message = R.string.dialog_no_network;
        int confirm = R.string.ok;
        int cancel = R.string.cancel;
        if (type == 1) {
            message = R.string.dialog_disconnect_to_ping;
            confirm = R.string.disconnect;
        } else if (type == 5) {
            message = R.string.dialog_connect_failed;
            // Type 5 relabels both buttons, so onConfirm means server list and onCancel means
            // smart connect rather than a dismissal.
            confirm = R.string.server_list;
            cancel = R.string.smart_connect;
        } else if (type == 7) {
            message = R.string.dialog_stop_connecting;
            confirm = R.string.disconnect;
        }
        setMessage(activity.getString(message));
        // Not cancelable, so back presses and outside taps can't close it without a listener call.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, activity.getString(confirm), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
    }
}
