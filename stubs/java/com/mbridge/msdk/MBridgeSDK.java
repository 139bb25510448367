// Stand-in for Mintegral's MBridgeSDK: builds the config map from the app id/key, keeps the consent
// and do-not-track values it is given, and completes init with a callback on the main thread.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Mintegral's SDK, this stub ignores the map and context and always reports success, never
 * onInitFail.
 */
public class MBridgeSDK {

    public Context consentStatusContext;
    public Boolean doNotTrackStatus;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void setConsentStatus(Context context) {
        consentStatusContext = context;
    }

    public void setDoNotTrackStatus(boolean status) {
        doNotTrackStatus = status;
    }

    public void init(Map<String, String> map, Context context, final SDKInitStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitSuccess();
            }
        });
    }
}
