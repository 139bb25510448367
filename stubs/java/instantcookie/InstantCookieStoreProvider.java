// Stand-in for the instant-app cookie provider: hands out the app's cookie store, kept in its SharedPreferences.
package instantcookie;

import android.content.Context;

public final class InstantCookieStoreProvider {

    private InstantCookieStoreProvider() {
    }

    public static InstantCookieStore get(Context context) {
        return new InstantCookieStore(context.getSharedPreferences(InstantCookieStore.PREFS_NAME, Context.MODE_PRIVATE));
    }
}
