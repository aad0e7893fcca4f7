// Stand-in for the ad network's SDK: see README.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in's ads share: loads answer on the main looper, with an ad, or with error 1001
 * (no fill) while a test has set failLoads.
 */
public class AdNetwork {
    public static boolean failLoads = false;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdNetwork() {
    }
}
