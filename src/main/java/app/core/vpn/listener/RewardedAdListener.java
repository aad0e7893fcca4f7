package app.core.vpn.listener;

public interface RewardedAdListener {
    // An ad (interstitial or rewarded video) was closed.
    void onAdClosed();

    // The rewarded video was watched to the end.
    void onRewarded();

    void onAdFailed();
}
