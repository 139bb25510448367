// Stand-in for AppLovin's AppLovinMediationProvider: the name of the MAX mediation provider.
package com.applovin.sdk;

public final class AppLovinMediationProvider {
    public static final String MAX = "max";

    private AppLovinMediationProvider() {
    }
}
