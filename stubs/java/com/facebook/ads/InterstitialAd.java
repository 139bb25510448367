// Stand-in for Meta Audience Network's InterstitialAd. A load succeeds for a non-empty placement id and fails for
// an empty one; a show of a loaded ad uses it up, reports displayed and impression, then dismissed
// in a later main-thread task; a show of an unloaded ad reports an error. Callbacks are posted to
// the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    static final int ERROR_EMPTY_PLACEMENT = 1011;
    static final int ERROR_NOT_LOADED = 2001;

    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                loaded = false;
                if (listener != null) {
                    listener.onError(this, new AdError(ERROR_EMPTY_PLACEMENT, "Placement id is empty"));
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
                    listener.onError(this, new AdError(ERROR_NOT_LOADED, "Ad was not loaded"));
                }
            });
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
            }
        });
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
    }
}
