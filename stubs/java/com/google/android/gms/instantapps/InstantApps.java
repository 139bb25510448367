// Stand-in for Play services' InstantApps: hands out the app's cookie store, kept in its SharedPreferences, and shows the install prompt by opening this package's store page (ACTION_VIEW on market://details?id=<package>), carrying the post-install intent and referrer as extras.
package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class InstantApps {

    public static final String EXTRA_POST_INSTALL_INTENT = "postInstallIntent";
    public static final String EXTRA_REFERRER = "referrer";

    private InstantApps() {
    }

    public static PackageManagerCompat getPackageManagerCompat(Context context) {
        return new PackageManagerCompat(context.getSharedPreferences(PackageManagerCompat.PREFS_NAME, Context.MODE_PRIVATE));
    }

    public static void showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.putExtra(EXTRA_POST_INSTALL_INTENT, postInstallIntent);
        intent.putExtra(EXTRA_REFERRER, referrer);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No store on this device: nothing to show.
        }
    }
}
