package g.a.ads;

import android.app.Activity;
import android.content.Context;

import app.core.vpn.analytics.Analytics;

// The screens' way to the ads of InterstitialAdManager: 1 is the rewarded video, 2 the interstitial.
public class AdHelper {
    private static AdHelper instance;

    public static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    // Shows a loaded interstitial; slot tells where it was asked for.
    public void showInterstitial(Activity activity, int slot) {
        if (InterstitialAdManager.getInstance().isAdReady(2)) {
            Analytics.getInstance().logEvent(activity, "show_interstitial_" + slot);
            InterstitialAdManager.getInstance().showAd(activity, 2);
        }
    }

    public boolean isRewardedReady(Context context) {
        return InterstitialAdManager.getInstance().isAdReady(1);
    }

    public void showRewarded(Activity activity) {
        InterstitialAdManager.getInstance().showAd(activity, 1);
    }
}
