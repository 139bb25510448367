// Stand-in for Play services' InstantApps wrapper: this build is an installed app, never an instant app.
package com.google.android.gms.common.wrappers;

import android.content.Context;

public final class InstantApps {

    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return false;
    }
}
