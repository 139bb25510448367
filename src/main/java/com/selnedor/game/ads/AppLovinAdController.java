/*
 * Shared base for the MAX ad controllers, holding the placement id each was built for and the
 * support object that created it.
 */
package com.selnedor.game.ads;

abstract class AppLovinAdController implements IAdController {
    protected final String m_placement;
    protected final AppLovinSDKSupport m_applovin_sdk_support;

    AppLovinAdController(AppLovinSDKSupport applovin_sdk_support, final String placement ) {
        m_placement = placement;
        m_applovin_sdk_support = applovin_sdk_support;
    }
}
