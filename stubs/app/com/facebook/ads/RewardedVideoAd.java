// Stand-in for the ad network's SDK: see README.
package com.facebook.ads;

import android.content.Context;

// A shown rewarded video plays to the end, then closes.
public class RewardedVideoAd extends BaseAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        if (!use()) {
            return false;
        }
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
        return true;
    }
}
