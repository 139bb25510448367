// Stand-in for UMP's ConsentInformation: an update marks consent REQUIRED in the EEA (NOT_REQUIRED elsewhere); ads may be requested once consent is OBTAINED or NOT_REQUIRED; reset() returns to UNKNOWN.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private volatile int consentStatus = ConsentStatus.UNKNOWN;
    private volatile PrivacyOptionsRequirementStatus privacyOptionsStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation() {
    }

    /**
     * Unlike UMP, which asks its server and can report failure, this stub decides only from the
     * debug settings and never calls failureListener. The update still arrives later, in a task
     * posted to the main thread.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (params.isInEea()) {
                // Consent once given stays given.
                if (consentStatus != ConsentStatus.OBTAINED) {
                    consentStatus = ConsentStatus.REQUIRED;
                }
                privacyOptionsStatus = PrivacyOptionsRequirementStatus.REQUIRED;
            } else {
                consentStatus = ConsentStatus.NOT_REQUIRED;
                privacyOptionsStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            }
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean canRequestAds() {
        return consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsStatus;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        privacyOptionsStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    void setConsentObtained() {
        consentStatus = ConsentStatus.OBTAINED;
    }
}
