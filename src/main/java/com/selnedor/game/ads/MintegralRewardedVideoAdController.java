/*
 * Wraps a Mintegral reward video handler as an ad controller and rewarded-ad source, keeping
 * "showing" and "available" flags from its listener callbacks and passing load, completion and
 * failure events to native code through the activity's GL surface runner. requestAd loads;
 * onVideoLoadSuccess marks the ad available and reports it cached; show marks it showing and plays
 * it. On close, the reward callback runs only for a completed view, then both flags are cleared
 * and the next ad is requested. Load failures and show failures both end in
 * nativeFailedRewardedVideo.
 */
package com.selnedor.game.ads;

import android.text.TextUtils;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardedVideoAdController extends MintegralAdController implements IRewardedAdSupport {
    private final String TAG = MintegralRewardedVideoAdController.class.getSimpleName();

    /**
     * Set by show itself and again by onAdShow; cleared by a close or a show failure.
     */
    private boolean m_rewarded_video_ad_showing = false;
    /**
     * True only after onVideoLoadSuccess; cleared by a load failure or a close, but a show failure
     * leaves it true.
     */
    private boolean m_rewarded_video_ad_available = false;
    private boolean m_give_reward = false;

    /**
     * Assigned in the constructor body; this initializer runs after the base constructor, so
     * onBeforeInit sees no handler.
     */
    private MBRewardVideoHandler m_MBRewardVideoHandler = null;

    MintegralRewardedVideoAdController(MintegralSDKSupport mintegral_sdk_support,
                                       String ad_unit,
                                       String placement) {
        super(mintegral_sdk_support, ad_unit, placement);

        // Create the MBRewardVideoHandler.
        m_MBRewardVideoHandler = new MBRewardVideoHandler(mintegral_sdk_support.accessGameActivity(),
                placement,
                ad_unit);

        updateAdMuteState();

        // Add the listener.
        m_MBRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                String msg =  "onAdClose: " + ids.toString() + rewardInfo.toString();
                // The reward goes only to a completed view; for example, a user who closes midway
                // gets no native reward call, yet the flags are still cleared and a new load
                // starts.
                if (rewardInfo.isCompleteView()) {
                    m_give_reward = true;
                    // Grant the user the reward.
                    mintegral_sdk_support.accessGameActivity().runOnGlSurface(new Runnable() {
                        @Override
                        public void run() {
                            // Posted through runOnGlSurface so native code receives the reward on
                            // the GL surface thread rather than the SDK callback thread.
                            nativeDidCompleteRewardedVideo();
                        }
                    });
                }
                // Both flags are cleared before the reload, so isAdReady stays false until the
                // next onVideoLoadSuccess.
                m_rewarded_video_ad_showing = false;
                m_rewarded_video_ad_available = false;
                // Request the next ad.
                requestAd();
            }

            @Override
            public void onAdShow(MBridgeIds ids) {
                String msg =  "onAdShow:  " + ids.toString();
                // Determine the rewarded video ad is now showing.
                m_rewarded_video_ad_showing = true;
            }

            @Override
            public void onEndcardShow(MBridgeIds ids) {
                String msg =  "onEndcardShow : " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" :ids.getPlacementId())+ "  "+ids.getUnitId();
            }

            @Override
            public void onLoadSuccess(MBridgeIds ids) {
                String msg =  "onLoadSuccess: " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" :ids.getPlacementId())+ "  "+ids.getUnitId();
            }

            @Override
            public void onShowFail(MBridgeIds ids, String errorMsg) {
                String msg =  "onShowFail: " + errorMsg + " " + ids.toString();
                // Determine the rewarded video ad is no longer showing.
                m_rewarded_video_ad_showing = false;
                // The available flag is not cleared here, so native code is told of the failure
                // while isAdReady still reports the same ad.
                mintegral_sdk_support.accessGameActivity().runOnGlSurface(new Runnable() {
                    @Override
                    public void run() {
                        nativeFailedRewardedVideo();
                    }
                });
            }

            @Override
            public void onVideoAdClicked(MBridgeIds ids) {
                String msg =  "onVideoAdClicked : " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" :ids.getPlacementId())+ "  "+ids.getUnitId();
            }

            @Override
            public void onVideoComplete(MBridgeIds ids) {
                String msg =  "onVideoComplete : " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" :ids.getPlacementId())+ "  "+ids.getUnitId();
            }

            @Override
            public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
                String msg =  "onVideoLoadFail: " + errorMsg + " " + ids.toString();
                // Update the ad availability.
                m_rewarded_video_ad_available = false;
                // A load failure uses the same native callback as a show failure, so the native
                // side receives no distinction between the two.
                mintegral_sdk_support.accessGameActivity().runOnGlSurface(new Runnable() {
                    @Override
                    public void run() {
                        nativeFailedRewardedVideo();
                    }
                });
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds ids) {
                String msg =  "onVideoLoadSuccess: " + (TextUtils.isEmpty(ids.getPlacementId()) ? "" :ids.getPlacementId())+ "  "+ids.getUnitId();
                // Update the ad availability.
                m_rewarded_video_ad_available = true;
                // Native code learns of the cached ad only after the flag is set, so a readiness
                // check made from this callback answers true.
                mintegral_sdk_support.accessGameActivity().runOnGlSurface(new Runnable() {
                    @Override
                    public void run() {
                        nativeDidCacheRewardedVideo();
                    }
                });
            }
        });
    }

    private void updateAdMuteState() {
        if (m_MBRewardVideoHandler != null) {
            // 1 plays the video muted, 2 with sound.
            m_MBRewardVideoHandler.playVideoMute(m_mintegral_sdk_support.accessGameActivity().shouldMuteAds() ?
                    1 :
                    2);
        }
    }

    // IAdController implementation...
    @Override
    protected void onBeforeInit() {
        // Nothing to do here...
    }

    @Override
    public boolean isAdReady() {
        // Answers false while the handler is absent, otherwise the availability flag.
        return m_MBRewardVideoHandler != null ? m_rewarded_video_ad_available : false;
    }

    @Override
    public boolean isRewardedAdShowing() {
        // Reflects the flag alone; the handler is not queried.
        return m_rewarded_video_ad_showing;
    }

    @Override
    public void requestAd() {
        if (m_MBRewardVideoHandler != null) {
            // Update the audio state.
            updateAdMuteState();

            // Load the ad.
            m_MBRewardVideoHandler.load();
        }
    }

    @Override
    public void show() {
        // The showing flag is set before the handler's show, so isRewardedAdShowing answers true
        // at once rather than waiting for onAdShow.
        if (isAdReady()) {
            // Update the audio state.
            updateAdMuteState();

            // Determine the rewarded video ad is now showing.
            m_rewarded_video_ad_showing = true;

            // Show the ad.
            m_MBRewardVideoHandler.show();
        }
    }

    /**
     * Leaves the handler and listener in place, so callbacks after this call still update the
     * flags and reach native code.
     */
    @Override
    public void terminate() {
        // Nothing to do here...
    }

    // Callbacks into native code.
    private native void nativeDidCacheRewardedVideo();
    private native void nativeDidCompleteRewardedVideo();
    private native void nativeFailedRewardedVideo();
}
