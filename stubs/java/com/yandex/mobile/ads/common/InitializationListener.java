// Stand-in for Yandex Mobile Ads' InitializationListener: called once initialisation completes.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
