// Stand-in for AppsFlyer's AppsFlyerLib: a singleton that keeps its dev key, whether it was started, and every
// logged event with its values (in its public fields); logEvent reports success on the main thread, nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** One logged event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? null : new HashMap<>(values);
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public boolean started;
    public final List<Event> events = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The code passes null for the conversion listener, which the stand-in does not model. */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        events.add(new Event(eventName, eventValues));
        if (listener != null) {
            // Always reports success here; the SDK sends the event and can call onError.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }
}
