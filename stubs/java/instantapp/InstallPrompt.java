// Stand-in for the instant-app install prompt: opens this package's store page (ACTION_VIEW on market://details?id=<package>), carrying the post-install intent and referrer as extras.
package instantapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class InstallPrompt {

    public static final String EXTRA_POST_INSTALL_INTENT = "postInstallIntent";
    public static final String EXTRA_REFERRER = "referrer";

    private InstallPrompt() {
    }

    public static void show(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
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
