// Stand-in for AppLovin MAX's MaxAdFormat: the format of a full-screen ad.
package com.applovin.mediation;

/**
 * The SDK has more formats, such as banners.
 */
public enum MaxAdFormat {
    INTERSTITIAL,
    REWARDED
}
