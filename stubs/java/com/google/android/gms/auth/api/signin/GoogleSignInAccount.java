// Stand-in for Google Sign-In's account: the e-mail of an account a test signed in (GoogleSignIn.signInForTest).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
