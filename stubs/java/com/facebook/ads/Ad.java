// Stand-in for Meta Audience Network's Ad: getPlacementId() gives the ad's placement id.
package com.facebook.ads;

/**
 * The SDK's Ad also has loadAd and destroy.
 */
public interface Ad {
    String getPlacementId();
}
