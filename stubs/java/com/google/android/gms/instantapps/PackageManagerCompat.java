// Stand-in for Play services' instant-app PackageManagerCompat: the cookie is kept Base64 in the app's SharedPreferences across runs, at most 16384 bytes; null or empty clears, an oversized write fails and keeps the old cookie.
package com.google.android.gms.instantapps;

import android.content.SharedPreferences;
import android.util.Base64;

public final class PackageManagerCompat {

    static final String PREFS_NAME = "instant_cookie";
    private static final String KEY_COOKIE = "cookie";
    private static final int MAX_COOKIE_SIZE = 16384;

    private final SharedPreferences prefs;

    PackageManagerCompat(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    // Empty when no cookie is set.
    public byte[] getInstantAppCookie() {
        String encoded = prefs.getString(KEY_COOKIE, null);
        return encoded == null ? new byte[0] : Base64.decode(encoded, Base64.NO_WRAP);
    }

    public boolean setInstantAppCookie(byte[] cookie) {
        if (cookie == null || cookie.length == 0) {
            return prefs.edit().remove(KEY_COOKIE).commit();
        }
        if (cookie.length > MAX_COOKIE_SIZE) {
            return false;
        }
        return prefs.edit().putString(KEY_COOKIE, Base64.encodeToString(cookie, Base64.NO_WRAP)).commit();
    }

    public int getInstantAppCookieMaxSize() {
        return MAX_COOKIE_SIZE;
    }
}
