// Stand-in for UMP's ConsentRequestParameters: carries the debug settings (if any) into a consent information update.
package com.google.android.ump;

public final class ConsentRequestParameters {

    private final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(ConsentDebugSettings debugSettings) {
        this.debugSettings = debugSettings;
    }

    // Only a debug geography of EEA (with testing forced) puts this machine in the EEA.
    boolean isInEea() {
        return debugSettings != null && debugSettings.isInEea();
    }

    public static final class Builder {

        private ConsentDebugSettings debugSettings;

        /**
         * Ignored here; UMP sends this tag with the consent request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugSettings);
        }
    }
}
