// Stand-in for UMP's UserMessagingPlatform: one ConsentInformation per process; forms show (nothing on screen) only when required and leave the status as it was unless a test answered (answerNextFormForTest -> OBTAINED).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static ConsentInformation consentInformation;
    private static boolean answerPending;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    // Test hook: the player will answer the next form shown, which sets the consent status to OBTAINED.
    public static synchronized void answerNextFormForTest() {
        answerPending = true;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation info = getConsentInformation(activity);
            if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                showForm(info);
            }
            // Never reports a load error here; UMP passes a FormError when the form cannot load.
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation info = getConsentInformation(activity);
            if (info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "Privacy options form is not required."));
                return;
            }
            showForm(info);
            listener.onConsentFormDismissed(null);
        });
    }

    private static synchronized void showForm(ConsentInformation info) {
        if (answerPending) {
            answerPending = false;
            info.setConsentObtained();
        }
    }
}
