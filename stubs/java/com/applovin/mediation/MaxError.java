// Stand-in for AppLovin MAX's MaxError: a plain error code and message (no mediated network, so
// its network message is empty).
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMediatedNetworkErrorMessage() {
        return "";
    }
}
