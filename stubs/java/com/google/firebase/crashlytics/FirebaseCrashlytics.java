// Stand-in for Firebase Crashlytics: keeps the collection flag it is given (readable by a test); reports nothing.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    // Collection is on until the app turns it off, as with no manifest setting.
    public volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Only kept in memory, unlike Crashlytics, which keeps it across runs.
        collectionEnabled = enabled;
    }
}
