// Stand-in for Yandex Mobile Ads' MobileAds: keeps the consent and age-restriction flags it is given
// and completes initialisation with a callback on the main thread.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    public static Boolean userConsent;
    public static Boolean ageRestrictedUser;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setAgeRestrictedUser(boolean restricted) {
        ageRestrictedUser = restricted;
    }

    public static void initialize(Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationCompleted();
            }
        });
    }
}
