// Stand-in for the ad network's SDK: see README.
package com.facebook.ads;

import android.content.Context;

// An ad of the stand-in network: loads, then shows once.
abstract class BaseAd<L extends AdListener> implements Ad {
    private final String placementId;
    private boolean loaded = false;
    L listener;

    BaseAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public LoadConfigBuilder<L> buildLoadAdConfig() {
        return new LoadConfigBuilder<L>();
    }

    /**
     * Unlike the real SDK, which requests an ad over the network, this stub fetches nothing: it
     * answers on the main looper, with error 1001 only while AdNetwork.failLoads is set.
     */
    public void loadAd(final LoadConfig<L> config) {
        listener = config.listener;
        AdNetwork.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (AdNetwork.failLoads) {
                    config.listener.onError(BaseAd.this, new AdError(1001, "No fill"));
                } else {
                    loaded = true;
                    config.listener.onAdLoaded(BaseAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    // Shows the loaded ad; false when none is loaded.
    boolean use() {
        boolean wasLoaded = loaded;
        loaded = false;
        return wasLoaded;
    }

    public static class LoadConfig<L> {
        final L listener;

        LoadConfig(L listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder<L> {
        private L listener;

        public LoadConfigBuilder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig<L> build() {
            return new LoadConfig<L>(listener);
        }
    }
}
