// Stand-in for Mintegral's MBridgeSDKFactory: hands out one shared MBridgeSDK instance.
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

public class MBridgeSDKFactory {

    private static MBridgeSDK sdk;

    public static synchronized MBridgeSDK getMBridgeSDK() {
        if (sdk == null)
            sdk = new MBridgeSDK();
        return sdk;
    }
}
