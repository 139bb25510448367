// Stand-in for Play services' CommonStatusCodes: the status codes these stand-ins answer with.
package com.google.android.gms.common.api;

public final class CommonStatusCodes {

    public static final int SIGN_IN_REQUIRED = 4;

    private CommonStatusCodes() {
    }
}
