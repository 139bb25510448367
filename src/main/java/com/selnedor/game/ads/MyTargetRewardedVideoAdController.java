/*
 * Drives one rewarded video placement through the SDK's InterstitialAd object. Listener callbacks
 * keep the loaded and showing flags current. They forward results to the game's native code on the
 * GL thread: a cache notice on load, and on dismiss a completion notice (delayed by one second) if
 * the video finished, otherwise a failure notice. Every dismiss requests the next ad, and show
 * acts only when isAdReady holds.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.my.target.ads.InterstitialAd;

public class MyTargetRewardedVideoAdController extends MyTargetAdController implements IRewardedAdSupport {
  private final String TAG = MyTargetRewardedVideoAdController.class.getSimpleName();
  /**
   * Set by both show() and onDisplay, and cleared only in onDismiss.
   */
  private boolean rewardedVideoAdShowing = false;
  private boolean m_is_loaded = false;
  private InterstitialAd m_rewarded_video_ad;


  MyTargetRewardedVideoAdController(MyTargetSDKSupport myTargetSdkSupport, int placement) {
    super(myTargetSdkSupport, placement);
    m_rewarded_video_ad = new InterstitialAd(placement, myTargetSdkSupport.accessGameActivity());

    m_rewarded_video_ad.g(new InterstitialAd.b_2() {
      // Set by onVideoCompleted and cleared when a rewarded dismiss is handled, so each completion
      // rewards at most one dismissal.
      private boolean giveReward = false;

      @Override
      public void onLoad(InterstitialAd interstitialAd) {
        // The cache notice below is posted whatever value m_is_loaded takes here.
        m_is_loaded = (interstitialAd != null);

        // Since callbacks are not on GL thread,
        // we need to communicate this fact via native method.
        Log.d(TAG, "Call the native method to notify: Rewarded video ad loaded.");
        try {
          m_mytarget_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
            @Override
            public void run() {
              nativeDidCacheRewardedVideo();
            }
          });
        } catch (Throwable t) {
          Log.e(TAG, "Error while trying to call nativeDidCacheRewardedVideo(): " + t.getLocalizedMessage());
        }
      }


      @Override
      public void onNoAd(String reason, InterstitialAd ad) {
        // No native call is made on a load failure; the game learns of it only through isAdReady.
        m_is_loaded = false;
        Log.i(TAG, "Rewarded video ad failed to load: " + reason);
      }


      @Override
      public void onDisplay(InterstitialAd ad) {
        Log.d(TAG, "Rewarded Video showing...");
        rewardedVideoAdShowing = true;
      }


      @Override
      public void onDismiss(InterstitialAd interstitialAd) {
        Log.d(TAG, "Rewarded Video dismissed...");
        // A dismiss without a completed video counts as a failed reward.
        if (giveReward) {
          Log.d(TAG, "Call the native method to notify: Rewarded video completed.");
          try {
            // The completion notice runs 1000 ms after the dismiss; the cache and failure notices
            // use runOnGlThreadUICritical with no delay.
            m_mytarget_sdk_support.accessGameActivity().runOnGlThreadDelayed(new Runnable() {
              @Override
              public void run() {
                nativeDidCompleteRewardedVideo();
              }
            }, 1000);
          } catch (Throwable t) {
            Log.e(TAG, "Error while trying to call nativeDidCompleteRewardedVideo(): " + t.getLocalizedMessage());
          }
          giveReward = false;
        } else {
          // Since callbacks are not on GL thread,
          // we need to communicate this fact via native method.
          Log.d(TAG, "Call the native method to notify: Rewarded video failed.");
          try {
            m_mytarget_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
              @Override
              public void run() {
                nativeFailedRewardedVideo();
              }
            });
          } catch (Throwable t) {
            Log.e(TAG, "Error while trying to call nativeFailedRewardedVideo(): " + t.getLocalizedMessage());
          }
        }
        rewardedVideoAdShowing = false;
        // requestAd clears m_is_loaded first, so isAdReady stays false until the next onLoad.
        requestAd();
      }


      @Override
      public void onClick(InterstitialAd interstitialAd) {
        Log.d(TAG, "Rewarded Video: clicked.");
      }


      @Override
      public void onVideoCompleted(InterstitialAd interstitialAd) {
        Log.d(TAG, "Rewarded Video completed.");
        giveReward = true;
      }
    }
    );
  }


  public boolean isAdReady() {
    return ((m_rewarded_video_ad != null) && m_is_loaded);
  }


  public boolean isRewardedAdShowing() {
    return rewardedVideoAdShowing;
  }


  public void requestAd() {
    if (m_rewarded_video_ad != null) {
      try {
        m_is_loaded = false;
        m_rewarded_video_ad.f();
      } catch (Throwable t) {
        Log.e(TAG, "Error in requestAd(): " + t.getLocalizedMessage());
      }
    }
  }


  public void show() {
    if (isAdReady()) {
      try {
        m_rewarded_video_ad.h();
        // Set at once instead of waiting for onDisplay; if the call throws, the flag keeps its old
        // value.
        rewardedVideoAdShowing = true;
      } catch (Throwable t) {
        Log.e(TAG, "Error in show(): " + t.getLocalizedMessage());
      }
    }
  }


  public void terminate() {
    // Clears only the loaded flag; rewardedVideoAdShowing keeps whatever value it had.
    m_is_loaded = false;
    if (m_rewarded_video_ad != null) {
      try {
        m_rewarded_video_ad.b();
      } catch (Throwable t) {
        Log.e(TAG, "Error in terminate(): " + t.getLocalizedMessage());
      }
    }
  }


  /**
   * These native hooks are called only from the GL-thread runnables in the listener above.
   */
  private native void nativeDidCacheRewardedVideo();


  private native void nativeDidCompleteRewardedVideo();


  private native void nativeFailedRewardedVideo();
}
