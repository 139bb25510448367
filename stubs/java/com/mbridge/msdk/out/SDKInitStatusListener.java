// Stand-in for Mintegral's SDKInitStatusListener: init result callback.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();
    void onInitFail(String errorMsg);
}
