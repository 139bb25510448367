// Stand-in for Meta Audience Network's RewardedVideoAd (obfuscated names as the project calls them:
// e = set listener, d = load, c = is loaded, f = show). A load succeeds for a non-empty placement id
// and fails for an empty one; a show of a loaded ad uses it up, reports impression and completion,
// then closed in a later main-thread task; a show of an unloaded ad reports an error. Callbacks are
// posted to the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String a() {
        return placementId;
    }

    public void e(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean c() {
        return loaded;
    }

    public void d() {
        mainHandler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                loaded = false;
                if (listener != null) {
                    listener.onError(this, new AdError(InterstitialAd.ERROR_EMPTY_PLACEMENT, "Placement id is empty"));
                }
            } else {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(this);
                }
            }
        });
    }

    public void f() {
        if (!loaded) {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onError(this, new AdError(InterstitialAd.ERROR_NOT_LOADED, "Ad was not loaded"));
                }
            });
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
                listener.onRewardedVideoCompleted();
            }
        });
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoClosed();
            }
        });
    }
}
