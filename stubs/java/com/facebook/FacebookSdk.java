// Stand-in for the Facebook core SDK's FacebookSdk, under the obfuscated names the code calls:
// C(Context) initialises the SDK for the context, E(boolean) sets whether events are logged automatically.
// Both only record what they are given; nothing is sent.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static Context applicationContext;
    public static boolean autoLogAppEventsEnabled = true;

    /** Initialises the SDK: remembers the application context. */
    public static void C(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Sets whether app events are logged automatically. */
    public static void E(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
