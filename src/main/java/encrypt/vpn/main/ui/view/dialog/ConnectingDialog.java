/*
 * A non-cancelable dialog in the progressDialog style with one white 18sp label. Whoever shows it
 * has to dismiss it when the ping round ends.
 */
package encrypt.vpn.main.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import com.expressvpn.modyolo.R;

// Shown while a ping round runs.
public class ConnectingDialog extends Dialog {

    public ConnectingDialog(Activity activity) {
        super(activity, R.style.progressDialog);
        TextView text = new TextView(activity);
        text.setText(R.string.testing_pings);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        setContentView(text);
        setCancelable(false);
    }
}
