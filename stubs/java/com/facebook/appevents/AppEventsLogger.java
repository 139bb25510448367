// Stand-in for the Facebook core SDK's AppEventsLogger: every logged event (and purchase) is kept, with a copy of
// its parameters, in the static list AppEventsLogger.events; nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** One logged event. For logPurchase, name is "fb_mobile_purchase" and amount/currency are set. */
    public static class Event {
        public final String name;
        public final Bundle parameters;
        public final BigDecimal purchaseAmount;
        public final Currency currency;

        Event(String name, Bundle parameters, BigDecimal purchaseAmount, Currency currency) {
            this.name = name;
            this.parameters = parameters == null ? null : new Bundle(parameters);
            this.purchaseAmount = purchaseAmount;
            this.currency = currency;
        }
    }

    public static final List<Event> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Event(eventName, parameters, null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        events.add(new Event("fb_mobile_purchase", parameters, purchaseAmount, currency));
    }
}
