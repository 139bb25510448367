// Stand-in for Google Sign-In: no account is signed in on this machine until a test's signInForTest; sign-in results fail with SIGN_IN_REQUIRED while none is.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    // Test hook: signs in an account with this e-mail, as if the player had chosen it.
    public static GoogleSignInAccount signInForTest(String email) {
        signedInAccount = new GoogleSignInAccount(email);
        return signedInAccount;
    }

    static void signOut() {
        signedInAccount = null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    // The result of the sign-in screen: the account signed in by then, else a failure.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The Intent is ignored here; the SDK reads the sign-in result it carries.
        return currentAccountTask();
    }

    static Task<GoogleSignInAccount> currentAccountTask() {
        GoogleSignInAccount account = signedInAccount;
        if (account == null) {
            return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        return Task.forResult(account);
    }
}
