// Stand-in for Meta Audience Network's AdError: b() is the error code, c() the message (the
// project calls the SDK's obfuscated member names).
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String c() {
        return message;
    }
}
