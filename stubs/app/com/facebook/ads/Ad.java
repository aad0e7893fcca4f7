// Stand-in for the ad network's SDK (not served by Maven Central): see README.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
