// Stand-in for AppsFlyer's AppsFlyerRequestListener: told whether a logged event was accepted.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int responseCode, String responseBody);
}
