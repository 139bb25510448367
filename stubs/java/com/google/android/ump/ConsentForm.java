// Stand-in for UMP's ConsentForm: only its dismissed-listener, which UserMessagingPlatform's forms call.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
