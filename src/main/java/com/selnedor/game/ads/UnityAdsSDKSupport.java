/*
 * Wraps the Unity Ads SDK for two placements, a rewarded video and an interstitial video. The
 * constructor reads the game id from string resources and starts initialization. The
 * initialization listener then sets m_initialized, sends consent metadata and loads both
 * placements. Load results land in readyMap, which the availability checks read, while the show
 * methods post UnityAds.show to the UI thread. The show listener clears readiness, reports
 * rewarded outcomes to native code through the activity, and requests the next load, so a
 * placement cycles through load, ready, show and reload.
 */
package com.selnedor.game.ads;

import android.content.res.Resources;

import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashMap;

public class UnityAdsSDKSupport implements IRewardedAdSupport, IPrivacySupport {

    // PRIVATE STATIC DATA
    private static final String TAG = UnityAdsSDKSupport.class.getName();

    /**
     * Passed both to setDebugMode and as the test-mode flag of initialize, so one switch controls
     * both; it is on in debug builds only.
     */
    private static final boolean IS_TEST_MODE = RuntimeConfiguration.IS_DEBUG;
    /**
     * Used as the ids passed to load and show, as the readyMap keys, and as the values
     * showListener compares against, since the listeners are handed the same placement id back.
     */
    private static final String PLACEMENT_REWARDED_VIDEO = "rewardedVideo";
    private static final String PLACEMENT_INTERSTITIAL_VIDEO = "video";

    // Reads the Unity Ads game id from the app's string resources
    private class SDKConfiguration {

        private static final String RES_GAME_ID = "unityads_game_id";
        private static final String RES_TYPE_STRING = "string";
        private final Resources resources;
        private final String packageName;
        private final String gameId;

        /**
         * As an inner class it reads the outer gameActivity, so it must be built after that field
         * is set, as the constructor does. If the string resource is absent, getIdentifier returns
         * 0 and getString(0) throws Resources.NotFoundException; that happens outside the
         * constructor's try block, so it propagates to whoever creates UnityAdsSDKSupport.
         */
        public SDKConfiguration() {
            this.resources = gameActivity.getResources();
            this.packageName = gameActivity.getPackageName();

            final int gameIdResourceId = resources.getIdentifier(RES_GAME_ID, RES_TYPE_STRING, packageName);
            this.gameId = resources.getString(gameIdResourceId);
        }

        public String getGameId() {
            return this.gameId;
        }
    }

    // PRIVATE DATA
    private final GameActivityBase gameActivity;
    private final IUnityAdsInitializationListener adsListener;
    private final SDKConfiguration sdkConfig;
    /**
     * Set true only by onInitializationComplete; while it is false, availability checks return
     * false and show calls and reconfigureOptions return at once.
     */
    private boolean m_initialized = false;
    /**
     * Reported by isRewardedAdShowing. It is raised when a rewarded show is requested and again on
     * show start, and lowered on show failure, on show completion with any state, or when
     * UnityAds.show throws.
     */
    private boolean rewardedVideoAdShowing = false;
    /**
     * Ready flags keyed by placement id. A missing key means not ready. Entries become true only
     * through loadListener, after the loads requested at initialization and after each show.
     */
    private HashMap<String, Boolean> readyMap = new HashMap<String, Boolean>();

    // NATIVE HANDLERS
    public native void nativeUnityAdsDidCompleteRewardedVideo();
    public native void nativeUnityAdsFailedRewardedVideo();

    // CONSTRUCTOR
    public UnityAdsSDKSupport(final GameActivityBase activity) {
        this.gameActivity = activity;
        this.sdkConfig = new SDKConfiguration();

        // The listener is built before initialize is called. loadListener and showListener are
        // declared further down, but as field initializers they are already set before this
        // constructor body runs.
        this.adsListener = new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // The callback may arrive after the constructor has returned. Until it does, every
                // availability check answers false and every show call does nothing. Consent is
                // sent and both placements are loaded once it does.
                m_initialized = true;
                reconfigureOptions();
                UnityAds.load(PLACEMENT_REWARDED_VIDEO, loadListener);
                UnityAds.load(PLACEMENT_INTERSTITIAL_VIDEO, loadListener);
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                // No retry is made here, so after a failure every public method keeps behaving as
                // before initialization.
                m_initialized = false;
            }
        };


        // A throw from either call is swallowed and leaves m_initialized false, so construction
        // still succeeds but the object never becomes usable.
        try {
            // Initialize Unity Ads runtime
            UnityAds.setDebugMode(IS_TEST_MODE);
            UnityAds.initialize(this.gameActivity, this.sdkConfig.getGameId(), IS_TEST_MODE, this.adsListener);
        } catch (Throwable t) {
            m_initialized = false;
            t.getLocalizedMessage();
        }

        // Initialization is normally still pending here, so this call usually returns without
        // doing anything; onInitializationComplete applies consent then.
        reconfigureOptions();
    }

    // PUBLIC METHODS
    public boolean isInterstitialVideoAdAvailable() {
        // Readiness comes only from readyMap. Before any load finishes the key is missing, get
        // returns null and the answer is false. After onUnityAdsAdLoaded("video") it is true until
        // show start, a failed load or a show error sets it false.
        if(!m_initialized) {
            return false;
        }

        boolean is_ready = false;
        try {
            Boolean is_ready_boolean = readyMap.get(PLACEMENT_INTERSTITIAL_VIDEO);
            if(is_ready_boolean != null) {
                is_ready = is_ready_boolean.booleanValue();
            }
        }   catch(Throwable t) {
            t.getLocalizedMessage();
        }

        return is_ready;
    }

    @Override
    public boolean isRewardedAdShowing() {
        return this.rewardedVideoAdShowing;
    }

    /**
     * Same lookup as the interstitial check, on the rewarded key; the showing flag plays no part
     * here.
     */
    public boolean isRewardedVideoAdAvailable() {
        if(!m_initialized) {
            return false;
        }

        boolean is_ready = false;
        try {
            Boolean is_ready_boolean = readyMap.get(PLACEMENT_REWARDED_VIDEO);
            if(is_ready_boolean != null) {
                is_ready = is_ready_boolean.booleanValue();
            }
        }   catch(Throwable t) {
            t.getLocalizedMessage();
        }

        return is_ready;
    }

    @Override
    public void onPersonalizedAdsAllowedStateChanged(boolean nowAllowed) {
        // Once initialized, a consent change is applied immediately; before that,
        // reconfigureOptions returns and the completion callback applies the current consent
        // instead.
        reconfigureOptions();
    }

    /**
     * Only one key is written. GDPR regions take precedence, so a device reported as both GDPR and
     * CCPA gets only gdpr.consent, and a region that is neither gets no metadata. In both cases
     * the value is the activity's current personalization setting.
     */
    public void reconfigureOptions() {
        if(!m_initialized) {
            return;
        }

        try {
            if(this.gameActivity.isGDPRRegion()) {
                final MetaData gdprMetaData = new MetaData(this.gameActivity);
                gdprMetaData.set("gdpr.consent", this.gameActivity.isAdPersonalizationEnabled());
                gdprMetaData.commit();
            } else if(this.gameActivity.isCCPARegion()) {
                final MetaData privacyMetaData = new MetaData(this.gameActivity);
                privacyMetaData.set("privacy.consent", this.gameActivity.isAdPersonalizationEnabled());
                privacyMetaData.commit();
            }
        }   catch(Throwable t) {
            t.getLocalizedMessage();
        }
    }

    /**
     * readyMap is not consulted here: the show is posted even when the placement is not loaded,
     * and the outcome arrives through showListener.
     */
    public void showInterstitialVideoAd() {
        if(!m_initialized) {
            return;
        }

        this.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UnityAds.show(gameActivity, PLACEMENT_INTERSTITIAL_VIDEO, new UnityAdsShowOptions(), showListener);
                }   catch(Throwable t) {
                    t.getLocalizedMessage();
                    // On a throw only the ready flag is cleared; no load is requested on this
                    // path.
                    readyMap.put(PLACEMENT_INTERSTITIAL_VIDEO, false);
                }
            }
        });
    }

    public void showRewardedVideoAd() {
        if(!m_initialized) {
            return;
        }
        // Set before posting, so isRewardedAdShowing is true from this call on, even before the UI
        // thread runs the show.
        this.rewardedVideoAdShowing = true;

        this.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UnityAds.show(gameActivity, PLACEMENT_REWARDED_VIDEO, new UnityAdsShowOptions(), showListener);
                }   catch(Throwable t) {
                    t.getLocalizedMessage();
                    // Reverts the flag raised before posting, because the show never started.
                    rewardedVideoAdShowing = false;
                    readyMap.put(PLACEMENT_REWARDED_VIDEO, false);
                }
            }
        });

    }

    // LISTENERS
    // IUnityAdsLoadListener
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            readyMap.put(placementId, true);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String s) {
            readyMap.put(placementId, false);
        }
    };

    // IUnityAdsShowListener
    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String s) {
            if(placementId.compareTo(PLACEMENT_REWARDED_VIDEO) == 0) {
                try {
                    gameActivity.runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            nativeUnityAdsFailedRewardedVideo();
                        }
                    });
                }   catch(Throwable t) {
                    t.getLocalizedMessage();
                }
                rewardedVideoAdShowing = false;
            }

            // Whichever placement failed is marked not ready and reloaded; loadListener later sets
            // its key true or false.
            readyMap.put(placementId, false);
            UnityAds.load(placementId, loadListener);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            if(placementId.compareTo(PLACEMENT_REWARDED_VIDEO) == 0) {
                rewardedVideoAdShowing = true;
            }

            // Because readiness is cleared at start, availability checks answer false during
            // playback and until the reload requested on completion finishes.
            readyMap.put(placementId, false);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            if(placementId.compareTo(PLACEMENT_REWARDED_VIDEO) == 0) {
                try {
                    // Only COMPLETED earns the reward, which is reported after a 1000 ms delay
                    // through runOnGlThreadDelayed; any other completion state is reported to
                    // native code as a failure.
                    if (unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                        gameActivity.runOnGlThreadDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeUnityAdsDidCompleteRewardedVideo();
                                    }
                                },
                                1000L);
                    } else {
                        gameActivity.runOnGlThreadUICritical(new Runnable() {
                            @Override
                            public void run() {
                                nativeUnityAdsFailedRewardedVideo();
                            }
                        });
                    }
                }   catch (Throwable t) {
                    t.getLocalizedMessage();
                }
                rewardedVideoAdShowing = false;
                // Only the rewarded key is set here; an interstitial key was already cleared at
                // show start.
                readyMap.put(placementId, false);
            }
            // The shown ad is used up; the next one of this placement is loaded.
            UnityAds.load(placementId, loadListener);
        }
    };
}
