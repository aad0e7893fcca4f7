/*
 * Keeps one interstitial and one rewarded video ad from the Facebook ads SDK in a lazily created
 * singleton. initAds must run first: it builds both ads and starts their loads, and until then
 * isAdReady returns false and showAd does nothing. Callers check readiness by type and then show;
 * the listeners pass close, reward and failure on to MainActivity.currentAdListener. The
 * interstitial is reloaded through a main-thread Handler message 5, and the rewarded video is
 * reloaded directly when it closes.
 */
package g.a.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bige0.shadowsocksr.SpddeyVpnApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import encrypt.vpn.main.ui.view.activity.MainActivity;

import app.core.vpn.util.Logger;
import g.a.b.j.loading.EventTracker;

public class InterstitialAdManager {


    private static InterstitialAdManager instance;
    private Handler handler = null;

    String placementId = "";
    /**
     * Written false when the interstitial is displayed and true when it is dismissed.
     */
    private boolean adDismissed;


    private Handler getHandler() {
        if (null == handler) {
            // Bound to the main looper, so checkInterstitial runs on the main thread whichever
            // thread posts message 5; super.dispatchMessage still runs the default handling
            // afterwards.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case 5:
                            checkInterstitial();
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return handler;
    }


    private void checkInterstitial() {
        if (null != interstitialAd) {
            // Does nothing before initAds; otherwise reloads the same ad object with adListener.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
        }
    }

    public static InterstitialAdManager getInstance() {
        // Created on the first call and returned unchanged after that.
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }


    private RewardedVideoAd rewardedVideoAd;

    private InterstitialAd interstitialAd;

    /**
     * Type 1 checks the rewarded video and type 2 the interstitial; any other type, or an
     * exception, gives false. A loaded interstitial that has been invalidated counts as not ready
     * and queues an immediate reload.
     */
    public boolean isAdReady(int adType) {
        boolean ready = false;
        try {
            if (adType == 1) {
                if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {

                    ready = true;
                }
            } else if (adType == 2) {
                if (null != interstitialAd && interstitialAd.isAdLoaded()) {
                    if (interstitialAd.isAdInvalidated()) {
                        getHandler().sendEmptyMessage(5);

                    } else {
                        ready = true;
                    }

                }

            }
        } catch (Exception e) {

            e.printStackTrace();

        }


        return ready;
    }


    /**
     * Both ads are built on SpddeyVpnApplication.instance and share one placement ID; each starts
     * its first load with its own listener. An Exception is logged, while an Error is caught with
     * no logging.
     */
    public void initAds(Context c) {

        try {
            placementId = "YOUR_PLACEMENT_ID";
            Logger.log("Facebook 开始初始化:" + placementId);


            interstitialAd = new InterstitialAd(SpddeyVpnApplication.instance, placementId);
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
            rewardedVideoAd = new RewardedVideoAd(SpddeyVpnApplication.instance, placementId);
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedListener).build());
        } catch (Exception ex) {
            Logger.log("Facebook " + ex);
            Logger.error(ex);
        } catch (Error er) {

        }
    }

    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
            adDismissed = false;
            Logger.log("Facebook + onInterstitialDisplayed:" + ad.getPlacementId());

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            Logger.log("Facebook + onInterstitialDismissed:" + ad.getPlacementId());
            adDismissed = true;
            MainActivity.currentAdListener.onAdClosed();

            // Queues the reload 3 seconds after the close, once the listener has been told.
            getHandler().sendEmptyMessageDelayed(5, 3000);

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback

            try {

                Logger.log("Facebook + onError:" + ad.getPlacementId() +
                        " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());

                // Only these codes schedule a retry, 60 seconds later; any other error queues no
                // reload.
                if (adError.getErrorCode() == 2002
                        || adError.getErrorCode() == 1002
                        || adError.getErrorCode() == 1000
                        || adError.getErrorCode() == 1001
                        || adError.getErrorCode() == 2000
                        || adError.getErrorCode() == 2001) {
                    getHandler().sendEmptyMessageDelayed(5, 60000);
                }

            } catch (Exception ex) {
                Logger.error(ex);
            }


        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            Logger.log("Facebook + onAdLoaded:" + ad.getPlacementId());
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
            Logger.log("Facebook + onAdClicked:" + ad.getPlacementId());
            // Each click is reported to EventTracker with the current activity and an empty
            // string.
            EventTracker.getInstance().track(MainActivity.currentActivity,"");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            Logger.log("Facebook + onLoggingImpression:" + ad.getPlacementId());
        }
    };

    // The reward, a failure and the closing go to MainActivity.currentAdListener; a closed video
    // makes room for the next one.
    RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoCompleted() {
            MainActivity.currentAdListener.onRewarded();
        }

        @Override
        public void onRewardedVideoClosed() {
            MainActivity.currentAdListener.onAdClosed();
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedListener).build());
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.log("Facebook rewarded onError:" + adError.getErrorCode() + " , " + adError.getErrorMessage());
            // Reports the failure but, unlike a close, queues no reload.
            MainActivity.currentAdListener.onAdFailed();
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    public void showAd(Context c, int type) {
        try {
            Logger.debug("Facebook + 播放FB插屏广告");

            // Type 1 shows only the rewarded video and returns even if that ad is not loaded; any
            // other type goes to the interstitial. A chosen ad that is not loaded is simply not
            // shown.
            if (type == 1) {
                if (null != rewardedVideoAd && rewardedVideoAd.isAdLoaded()) {
                    rewardedVideoAd.show();
                }
                return;
            }

            if (null != interstitialAd && interstitialAd.isAdLoaded()) {
                interstitialAd.show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
