/*
 * Callback contract that tells an ad integration whether personalized ads are allowed.
 */
package com.selnedor.game.ads;

public interface IPrivacySupport
{
    void onPersonalizedAdsAllowedStateChanged(boolean allowed);
}
