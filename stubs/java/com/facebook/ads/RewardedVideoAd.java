// Stand-in for Meta Audience Network's RewardedVideoAd. A load succeeds for a non-empty placement id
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
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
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

    public void show() {
        // The SDK's show returns a boolean; this one returns nothing and reports through onError.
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
