/*
 * Wraps a Mintegral new-interstitial handler as an ad controller whose readiness is a local flag
 * driven by the handler's listener callbacks. The base constructor stores the ad unit, placement
 * and support object first; this constructor then builds the handler with the game activity,
 * applies the mute state and registers the listener. The cycle is: requestAd starts a load,
 * onResourceLoadSuccess marks the ad ready, show plays it only when ready, and either close
 * callback clears the flag and loads the next ad. The mute setting is read from shouldMuteAds
 * again before every load and show.
 */
package com.selnedor.game.ads;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Instances are made with the support object; the handler exists only after this subclass's
 * constructor body has run.
 */
class MintegralInterstitialAdController extends MintegralAdController {
    private final String TAG = MintegralInterstitialAdController.class.getSimpleName();

    /**
     * Set true only by onResourceLoadSuccess and cleared by a resource load failure or either
     * close callback; calling show or a show failure leaves it unchanged.
     */
    private boolean isAdLoaded = false;

    /**
     * This initializer runs after the base constructor returns, so onBeforeInit, called from that
     * constructor, always sees no handler yet.
     */
    private MBNewInterstitialHandler m_MBInterstitalVideoHandler = null;
    MintegralInterstitialAdController(MintegralSDKSupport mintegral_sdk_support,
                                      String ad_unit,
                                      String placement) {
        super(mintegral_sdk_support, ad_unit, placement);

        // Create the MBInterstitialHandler.
        m_MBInterstitalVideoHandler = new MBNewInterstitialHandler(mintegral_sdk_support.accessGameActivity(),
                placement,
                ad_unit);

        // Update the audio state.
        updateAdMuteState();

        // Add the listener.
        m_MBInterstitalVideoHandler.setInterstitialVideoListener(new NewInterstitialListener() {
            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                String msg = "onAdClicked: " + mBridgeIds.toString();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                String msg = "onAdClose: isCompleteView：" + rewardInfo.isCompleteView() + " " + mBridgeIds.toString();
                // The flag is cleared before the next load starts, so isAdReady answers false
                // until that load's resources arrive and the closed ad is not shown again.
                isAdLoaded = false;
                // Request the next ad.
                requestAd();
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                String msg = "onAdCloseWithNIReward: " + mBridgeIds.toString()+ "  "+ rewardInfo.toString();

                rewardInfo.isCompleteView();
                int rewardAlertStatus = rewardInfo.getRewardAlertStatus();
                // All three status checks take no action; whatever the status, the close is
                // handled as below, clearing the flag and starting a new load.
                if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN) {
                    // The reward prompt panel was not shown.
                }
                if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCONTINUE) {
                    // The user chose to continue watching the video.
                }

                if (rewardAlertStatus == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCANCEL) {
                    // The user closed the reward prompt panel.
                }

                isAdLoaded = false;
                // Request the next ad.
                requestAd();
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                String msg = "onAdShow: " + mBridgeIds.toString();

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                String msg = "onEndcardShow: " + mBridgeIds.toString();
            }


            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
                String msg = "onLoadCampaignSuccess: " + Thread.currentThread() + " " + mBridgeIds.toString();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                String msg = "onResourceLoadFail errorMsg: " + s + " "+ mBridgeIds.toString();
                // No new load is started here, so after a failure an ad arrives only on a later
                // requestAd call.
                isAdLoaded = false;
            }

            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                String msg = "onResourceLoadSuccess: " + Thread.currentThread() + " " +mBridgeIds.toString();
                // onLoadCampaignSuccess leaves the flag alone, so the ad counts as ready only once
                // its resources have loaded.
                isAdLoaded = true;
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                // The flag stays set here, so isAdReady still answers true and a later show call
                // tries the same ad again.
                String msg = "onShowFail: " + s + " " + mBridgeIds.toString();
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                String msg = "onVideoComplete: " + mBridgeIds.toString();
            }
        });
    }

    private void updateAdMuteState() {
        if (m_MBInterstitalVideoHandler != null) {
            // 1 plays the video muted, 2 with sound.
            m_MBInterstitalVideoHandler.playVideoMute(m_mintegral_sdk_support.accessGameActivity().shouldMuteAds() ?
                    1 :
                    2);
        }
    }

    // IAdController implementation...
    @Override
    public boolean isAdReady() {
        // Answers false while the handler is absent, otherwise the load flag from the callbacks.
        return m_MBInterstitalVideoHandler != null ? isAdLoaded : false;
    }

    @Override
    protected void onBeforeInit() {
        // Nothing to do here...
    }

    @Override
    public void requestAd() {
        if (m_MBInterstitalVideoHandler != null) {
            // Update the audio state.
            updateAdMuteState();

            // Load the ad.
            m_MBInterstitalVideoHandler.load();
        }
    }

    @Override
    public void show() {
        // Gated on isAdReady, so a call before a successful resource load or after a close does
        // nothing; the mute state is reapplied so a change made since loading takes effect.
        if (isAdReady()) {
            // Update the audio state.
            updateAdMuteState();

            // Show the ad.
            m_MBInterstitalVideoHandler.show();
        }
    }

    /**
     * The handler and its listener stay in place, so isAdReady keeps reporting the last load
     * state.
     */
    @Override
    public void terminate() {
        // Nothing to do here...
    }
}
