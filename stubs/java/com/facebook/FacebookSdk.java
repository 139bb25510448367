// Stand-in for the Facebook core SDK's FacebookSdk: sdkInitialize(Context) initialises the SDK for the context,
// setAutoLogAppEventsEnabled(boolean) sets whether events are logged automatically.
// Both only record what they are given; nothing is sent.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static Context applicationContext;
    public static boolean autoLogAppEventsEnabled = true;

    /** Initialises the SDK: remembers the application context. */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Sets whether app events are logged automatically. */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
