/*
 * Small UI helpers: opening the store page for rating and upgrading, short toasts, and the locale
 * code.
 */
package app.core.vpn.util.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Locale;

public class UiUtils {

    // The app's page on the store, where it is rated and updated.
    private static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // store activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openRateUs(Context context) {
        openStorePage(context);
    }

    public static void openUpgrade(Context context) {
        openStorePage(context);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // The app's language in the "zh-CN" form.
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // An empty country leaves a trailing dash, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
