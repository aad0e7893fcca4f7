/*
 * Ties a dialog's lifecycle to LoadingScreen: the animation starts in onStart and stops in onStop,
 * so no handler posts continue while the dialog is hidden.
 */
package encrypt.vpn.main.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import g.a.b.j.loading.LoadingScreen;

// "Loading." / ".." / "..." while it shows.
public class LoadingDialog extends Dialog {
    private final LoadingScreen loadingScreen;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        setContentView(text);
        loadingScreen = new LoadingScreen(context, text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadingScreen.start();
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop so no further tick is queued while the dialog goes away.
        loadingScreen.stop();
        super.onStop();
    }
}
