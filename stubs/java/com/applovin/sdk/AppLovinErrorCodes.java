// Stand-in for AppLovin's AppLovinErrorCodes: the project only names the type (no SDK call gives one).
package com.applovin.sdk;

/**
 * Empty here; the SDK class defines error code constants.
 */
public class AppLovinErrorCodes {
}
