// Stand-in for Mintegral's MBRewardVideoHandler: load() succeeds for a non-empty unit id and fails
// for an empty one; show() plays a loaded ad once (show, video complete, then close with a complete
// view, posted last) and reports onShowFail when nothing is loaded. Callbacks run on the main thread.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeConstans;

public class MBRewardVideoHandler {

    public int videoMute;

    private final MBridgeIds ids;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardVideoListener listener;
    private boolean loaded;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
        videoMute = mute;
    }

    public void load() {
        // Only a missing or empty unit id fails here; a real load can also fail with no fill.
        final boolean ok = ids.getUnitId() != null && !ids.getUnitId().isEmpty();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                if (listener == null)
                    return;
                if (ok) {
                    listener.onLoadSuccess(ids);
                    listener.onVideoLoadSuccess(ids);
                } else {
                    listener.onVideoLoadFail(ids, "unit id is empty");
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onShowFail(ids, "no ad loaded");
                }
            });
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(ids);
                    listener.onVideoComplete(ids);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClose(ids, new RewardInfo(true, MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN));
            }
        });
    }
}
