// Stand-in for AppLovin's AppLovinSdkConfiguration: the (empty) result handed to the init listener.
package com.applovin.sdk;

/**
 * Carries no values here; the SDK's one reports values such as the country code.
 */
public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
