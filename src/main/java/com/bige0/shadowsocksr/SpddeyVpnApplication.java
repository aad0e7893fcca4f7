/*
 * The process entry point: it publishes itself as the static instance before ad setup, so later
 * code can reach an application context.
 */
package com.bige0.shadowsocksr;

import android.app.Application;

import g.a.ads.InterstitialAdManager;

public class SpddeyVpnApplication extends Application {
    public static SpddeyVpnApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        InterstitialAdManager.getInstance().initAds(this);
    }
}
