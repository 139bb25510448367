// Stand-in for AppsFlyer's AppsFlyerAdRevenue: once initialised, keeps every ad revenue entry (network, mediation,
// currency, revenue, extra parameters) in the static list AppsFlyerAdRevenue.entries; nothing is sent.
package com.appsflyer.adrevenue;

import android.app.Application;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerAdRevenue {

    /** One logged ad revenue. */
    public static class Entry {
        public final String monetizationNetwork;
        public final MediationNetwork mediationNetwork;
        public final Currency currency;
        public final double revenue;
        public final Map<String, String> additionalParameters;

        Entry(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency, double revenue,
              Map<String, String> additionalParameters) {
            this.monetizationNetwork = monetizationNetwork;
            this.mediationNetwork = mediationNetwork;
            this.currency = currency;
            this.revenue = revenue;
            this.additionalParameters = additionalParameters == null ? null : new HashMap<>(additionalParameters);
        }
    }

    /** The instance passed to initialize, or null before that. */
    public static AppsFlyerAdRevenue initialized;
    public static final List<Entry> entries = new ArrayList<>();

    public final Application application;

    private AppsFlyerAdRevenue(Application application) {
        this.application = application;
    }

    public static class Builder {

        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(application);
        }
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        initialized = adRevenue;
    }

    /** Ignored until initialize has been called, like the SDK before set-up. */
    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                                    double revenue, Map<String, String> additionalParameters) {
        if (initialized == null)
            return;
        entries.add(new Entry(monetizationNetwork, mediationNetwork, currency, revenue, additionalParameters));
    }
}
