/*
 * Connects the game to the Google Mobile Ads SDK. It validates the ad unit IDs and hands them to
 * native code, then initializes the SDK when an app_admob_id string resource exists, and preloads
 * interstitial, interstitial video, rewarded and per-placement native ads. Each full-screen ad
 * lives in a single field: load callbacks fill it, and dismissal or failure callbacks clear it and
 * report the outcome through native methods, the rewarded ones on the GL thread. Each native
 * placement has a controller whose loader feeds a background task that copies the ad into a
 * NativeAdInfo and builds hidden view wrappers on the UI thread. Paid events from every ad kind
 * are forwarded as revenue analytics.
 */
package com.selnedor.game.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.AsyncTask;
import com.selnedor.game.util.ImageBuffer;
import com.selnedor.game.util.view.NativeViewBridge;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AdMobSDKSupport implements IActivityLifecycleEvents, IRewardedAdSupport, IPrivacySupport {
    private final static String TAG = "AdMobSDKSupport";

    /**
     * Size limits passed to ImageBuffer.convert for every native ad image; they are read once,
     * when the class is loaded.
     */
    private final static int MIN_SIZE_THRESHOLD = NativeAdInfo.getMinNativeBannerImageSize();
    private final static int MAX_SIZE_THRESHOLD = NativeAdInfo.getMaxNativeBannerImageSize("g");

    /**
     * Wrapper for the media view inside a NativeAdView. Positions arrive in window coordinates,
     * but the view is laid out inside its parent, so they are shifted into the parent's space.
     */
    class AdMobMediaViewBridge extends NativeViewBridge {
        public AdMobMediaViewBridge(GameActivityBase activity, View adView)
        {
            super(activity, adView);
        }

        @Override
        public void setPosition(int x, int y, int width, int height)
        {
            View parent = null;
            if(adView != null)
            {
                parent = (View) adView.getParent();
            }

            // Worked case: a request for x=300, y=200 with the parent at window position (100, 50)
            // becomes super.setPosition(200, 150, width, height). With no view, nothing is
            // positioned.
            if(adView != null)
            {
                int[] xy = new int[2];
                parent.getLocationInWindow(xy);
                super.setPosition(x - xy[0], y - xy[1], width, height);
            }
        }
    }

    /**
     * Wrapper for a whole NativeAdView, which is attached on top of the activity content and
     * destroyed through the SDK when the bridge is torn down.
     */
    class AdMobNativeAdViewBridge extends NativeViewBridge {
        public AdMobNativeAdViewBridge(GameActivityBase activity, View adView)
        {
            super(activity, adView);
        }
        public void registerView()
        {
            // Adds the view to the activity content with the shared 40 by 40 layout params and no
            // gravity; a view of any other type is not added.
            if(isValidAdView())
            {
                gameActivity.addContentView(adView, DEFAULT_FRAMELAYOUT_PARAMS);
            }
        }

        /**
         * Checks under syncLock that the wrapped view exists and is a NativeAdView, so the cast in
         * beforeDestroy cannot fail.
         */
        private boolean isValidAdView()
        {
            boolean bValid = false;
            synchronized (syncLock)
            {
                if(adView != null && adView instanceof NativeAdView)
                {
                    bValid = true;
                }
            }
            return bValid;
        }

        @Override
        public void beforeDestroy()
        {
            // Releases the SDK resources held by the ad view; any exception is swallowed so
            // teardown carries on.
            if(isValidAdView())
            {
                try
                {
                    NativeAdView nativeAdView = (NativeAdView)adView;
                    nativeAdView.destroy();
                }
                catch(Throwable t)
                {
                    String l = t.getLocalizedMessage();
                }
            }
        }
    }

    private final GameActivityBase gameActivity;
    /**
     * Initial 40 by 40 layout with no gravity, used when native ad views are added to the activity
     * content.
     */
    final static FrameLayout.LayoutParams DEFAULT_FRAMELAYOUT_PARAMS = new FrameLayout.LayoutParams(40,40, Gravity.NO_GRAVITY);

    /**
     * Resource names of the ad unit ID strings. The revenue logger also derives placement labels
     * from them, e.g. admob_interstitial_ad_unit_id minus _unit_id gives admob_interstitial_ad.
     */
    public final static String R_BANNER_AD_UNIT_ID = "admob_banner_ad_unit_id";
    public final static String R_INTERSTITIAL_AD_UNIT_ID = "admob_interstitial_ad_unit_id";
    public final static String R_INTERSTITIAL_VIDEO_AD_UNIT_ID = "admob_interstitial_video_ad_unit_id";
    public final static String R_REWARDED_VIDEO_AD_UNIT_ID = "admob_rewarded_video_ad_unit_id";

    /**
     * Native banner ad placement names.
     */
    public final static String R_ADMOB_NATIVE_BANNER_AD_MENU = "ADMOB_NATIVE_BANNER_AD_MENU";
    public final static String R_ADMOB_NATIVE_BANNER_AD_GAMEPLAY = "ADMOB_NATIVE_BANNER_AD_GAMEPLAY";
    /* END NATIVE BANNER PLACEMENTS DECLARATION */

    public final static String R_ADMOB_NATIVE_INTERSTITIAL_AD = "ADMOB_NATIVE_INTERSTITIAL_AD";
    public final static String R_ADMOB_NATIVE_CUSTOM_AD = "ADMOB_NATIVE_CUSTOM_AD";

    public final static String RESOURCE_TYPE = "string";

    /**
     * Holds the banner, interstitial, interstitial video and rewarded IDs at indexes 0 to 3, so
     * the *_Type constants below also serve as indexes into it.
     */
    private final String[] AD_UNIT_IDs;

    // start interstitial types - DO NOT CHANGE THEM
    public final static int InterstitialAd_Type = 1;
    /**
     * The values 1, 2 and 3 select entries 1, 2 and 3 of AD_UNIT_IDs. Entry 0, the banner ID, has
     * no type here.
     */
    public final static int InterstitialVideoAd_Type = 2;
    public final static int RewardedVideoAd_Type = 3;
    // end interstitial types

    InterstitialAd interstitialAd = null;
    /**
     * A loaded full-screen ad is held here until it is dismissed or fails to show. The
     * interstitial availability checks simply test these fields for null.
     */
    InterstitialAd interstitialVideoAd = null;
    RewardedAd rewardedVideoAd = null;

    /**
     * Rewarded state flags. Showing is set when a show starts and cleared on dismissal or on a
     * failed show. Available is true only between a successful load and the start of its show. The
     * reward flag is set by the earned-reward listener and read on dismissal.
     */
    private boolean rewardedVideoAdShowing = false;
    private boolean rewardedVideoAdAvailable = false;
    private boolean mustGiveRewardForVideo = false;

    /**
     * Native ad controllers keyed by placement name and filled in the SDK initialization callback;
     * Hashtable synchronizes get and put across the threads that use it.
     */
    Hashtable<String, NativeAdController> nativeAdControllers = new Hashtable<>();

    public AdMobSDKSupport(final GameActivityBase activity
    , final String admobBannerAdUnitId
    , final String admobInterstitialAdUnitId
    , final String admobInterstitialVideoAdUnitId
    , final String admobRewardedVideoAdUnitId
    , Hashtable<String, String> admobNativeAdUnitIds)
    {
        gameActivity = activity;

        // Throws before any other state is set up if any ID contains a colon. The native ID table
        // must be non-null, because it is iterated.
        checkAdUnitsIDs(admobBannerAdUnitId, admobInterstitialAdUnitId, admobInterstitialVideoAdUnitId, admobRewardedVideoAdUnitId, admobNativeAdUnitIds);
        
        // Order matters: entries are read back with the *_Type constants, so the banner ID must
        // stay at index 0.
        AD_UNIT_IDs = new String[]{
                admobBannerAdUnitId
                , admobInterstitialAdUnitId
                , admobInterstitialVideoAdUnitId
                , admobRewardedVideoAdUnitId};

        // set admob ids in native
        nativeSetAdMob(AD_UNIT_IDs);

        int appAdmobID = activity.getResources().getIdentifier("app_admob_id", RESOURCE_TYPE,
                activity.getPackageName());

        String appAdmobString = "";
        // getIdentifier returns 0 when the resource is absent. In that case the IDs have already
        // reached native code, but the SDK is never initialized, so no ads load and no native
        // controllers are created.
        if(appAdmobID != 0) {
            appAdmobString = activity.getString(appAdmobID);
        } else {
            // no "app_admob_id" string resource: AdMob stays disabled
            return;
        }

        // init interstitial and rewarded video ads
        MobileAds.initialize(activity.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                // Read once when initialization completes. If ads are not allowed at that moment,
                // neither interstitial is requested here.
                final boolean adsAllowed = activity.adsAllowed();

                // check that interstitial is specified
                if(admobInterstitialAdUnitId != null && !admobInterstitialAdUnitId.isEmpty()) {
                    // Loading is posted to the UI thread, and any exception it throws is
                    // swallowed.
                    gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (adsAllowed) {
                                    requestNewInterstitialAd();
                                }
                            } catch (Throwable t) {
                                String l = t.getLocalizedMessage();
                            }
                        }
                    });
                }

                // check that interstitial video is specified
                if(admobInterstitialVideoAdUnitId != null && !admobInterstitialVideoAdUnitId.isEmpty()) {
                    gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (adsAllowed) {
                                    requestNewInterstitialVideoAd();
                                }
                            } catch (Throwable t) {
                                String l = t.getLocalizedMessage();
                            }
                        }
                    });
                }
                // request rewarded video ad
                initRewards();

                // init native ads
                for(String adType : admobNativeAdUnitIds.keySet())
                {
                    // Entries with an empty placement name or an empty unit ID get no controller,
                    // so lookups for them return null. Each controller starts its first load as
                    // soon as it is built.
                    if(adType != null && !adType.isEmpty()) {
                        String nativeAdUnitId = admobNativeAdUnitIds.get(adType);
                        if (nativeAdUnitId != null && !nativeAdUnitId.isEmpty()) {
                            NativeAdController nativeAdCtl = new NativeAdController(adType, nativeAdUnitId);
                            nativeAdControllers.put(adType, nativeAdCtl);
                        }
                    }
                }
            }
        });
    }

    private static void assertValid(String adUnitId)
    {
        // A colon anywhere in an ID aborts construction with a RuntimeException; null IDs pass.
        if(adUnitId != null && adUnitId.contains(":")) {
            throw new RuntimeException("Error: Invalid ad unit ID(" + adUnitId + ")!" + " [contains \":\" symbol]");
        }
    }

    private static void checkAdUnitsIDs(String bannerUnitId
            , String interstitialUnitId
            , String interstitialVideoUnitId
            , String rewardedVideoUnitId
            , Hashtable<String, String> nativeUnitIds)
    {
        assertValid(bannerUnitId);
        assertValid(interstitialUnitId);
        assertValid(interstitialVideoUnitId);
        assertValid(rewardedVideoUnitId);

        // Native IDs are validated only for the entries the init callback will use, those with a
        // non-empty key and a non-empty value.
        for(String adType : nativeUnitIds.keySet())
        {
            if(adType != null && !adType.isEmpty()) {
                String nativeAdUnitId = nativeUnitIds.get(adType);
                if (nativeAdUnitId != null && !nativeAdUnitId.isEmpty()) {
                    assertValid(nativeAdUnitId);
                }
            }
        }
    }

    /**
     * Only bitmap-backed images are converted. Any other drawable, a null image or bitmap, or an
     * exception during conversion gives null. bLimitSizes is passed to ImageBuffer.convert
     * together with the class thresholds.
     */
    private static ImageBuffer convertNativeAdImage(NativeAd.Image image, boolean bLimitSizes)
    {
        if(image == null) return null;
        if(!(image.getDrawable() instanceof BitmapDrawable)) return null;
        try
        {
            Bitmap bm = ((BitmapDrawable)image.getDrawable()).getBitmap();
            if (bm == null) return null;
            return ImageBuffer.convert(bm, MIN_SIZE_THRESHOLD, MAX_SIZE_THRESHOLD, bLimitSizes);
        }
        catch (Throwable t)
        {
            String l = t.getLocalizedMessage();
        }
        return null;
    }

    /**
     * Returns an empty list when the input is null or no image converts; otherwise the list holds
     * one buffer, from the first convertible image. For example, images [vector drawable, bitmap
     * A, bitmap B] give [A].
     */
    private static ArrayList<ImageBuffer> convertNativeAdImageList(List<NativeAd.Image> imageList, boolean bLimitSizes)
    {
        ArrayList<ImageBuffer> retVal = new ArrayList<>();
        if(imageList != null)
        {
            // only the first convertible image is kept
            for(NativeAd.Image nativeImg : imageList)
            {
                ImageBuffer buff = convertNativeAdImage(nativeImg, bLimitSizes);
                if(buff == null) continue;
                retVal.add(buff);
                break;
            }
        }
        return retVal;
    }

    private static NativeAdView buildNativeAdView(Context context, NativeAd nativeAd, int visibility)
    {
        try
        {
            // Every child is transparent, and the whole view starts at 40 by 40 with no gravity.
            NativeAdView nativeAdView = new NativeAdView(context);
            nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(40, 40, Gravity.NO_GRAVITY));
            MediaView mediaView = new MediaView(nativeAdView.getContext());
            View ctaButton = new Button(nativeAdView.getContext());
            View headline = new TextView(nativeAdView.getContext());
            ImageView icon = new ImageView(nativeAdView.getContext());
            icon.setBackgroundColor(Color.TRANSPARENT);
            headline.setBackgroundColor(Color.TRANSPARENT);
            ctaButton.setBackgroundColor(Color.TRANSPARENT);
            mediaView.setBackgroundColor(Color.TRANSPARENT);
            nativeAdView.addView(mediaView);
            nativeAdView.addView(icon);
            nativeAdView.addView(headline);
            nativeAdView.addView(ctaButton);

            // Registers each child as the matching asset view, so the SDK can fill it from the
            // bound ad and track clicks on it.
            nativeAdView.setMediaView(mediaView);
            nativeAdView.setIconView(icon);
            nativeAdView.setHeadlineView(headline);
            nativeAdView.setCallToActionView(ctaButton);

            nativeAdView.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            headline.setVisibility(View.VISIBLE);
            ctaButton.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.VISIBLE);

            // The children and the container are made visible first, then the ad is bound, and
            // only afterwards is the container set to the caller's visibility. Any failure along
            // the way returns null.
            nativeAdView.setNativeAd(nativeAd);
            nativeAdView.setVisibility(visibility);
            return nativeAdView;
        }
        catch(Throwable t)
        {
            String errMessage = t.getLocalizedMessage();
        }

        return null;
    }

    /**
     * Shared loader for both interstitial kinds. A null or empty ID does nothing, and then no
     * callback ever fires. The mute state is applied before each load, and exceptions from the
     * load are swallowed.
     */
    private void requestNewAd(String adUnitId, @NonNull InterstitialAdLoadCallback callback)
    {
        if(adUnitId != null && !adUnitId.isEmpty()) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                updateAdMuteState();
                InterstitialAd.load(gameActivity, adUnitId, adRequest, callback);
            } catch (Throwable t) {
                String err = t.getLocalizedMessage();
            }
        }
    }

    /**
     * Callback chain: a load stores the ad; a dismissal clears it, starts the next load and
     * reports completion to native code; a load or show failure clears it and reports the failure.
     */
    private void requestNewInterstitialAd()
    {
        requestNewAd(AD_UNIT_IDs[InterstitialAd_Type], new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // The field is cleared before native code is told, so any availability check made
                // from that native callback already sees no ad.
                interstitialAd = null;
                nativeAdMobFailedInterstitialAd();
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Cleared before the reload, so the next ad becomes available only once
                        // its own onAdLoaded runs.
                        interstitialAd = null;
                        requestNewInterstitialAd();
                        nativeAdMobDidCompleteInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        nativeAdMobFailedInterstitialAd();
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });

                interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        // Logged under the placement label admob_interstitial_ad.
                        logAnalyticsAdRevenueEvent(adValue, R_INTERSTITIAL_AD_UNIT_ID.replace("_unit_id", ""), interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo());
                    }
                });
            }
        });
    }

    private void requestNewInterstitialVideoAd()
    {
        // Same chain as the plain interstitial, but with its own field, ID entry 2 and its own
        // native callbacks.
        requestNewAd(AD_UNIT_IDs[InterstitialVideoAd_Type], new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialVideoAd = null;
                nativeAdMobFailedInterstitialVideo();
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialVideoAd = ad;

                interstitialVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialVideoAd = null;
                        requestNewInterstitialVideoAd();
                        nativeAdMobDidCompleteInterstitialVideo();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        nativeAdMobFailedInterstitialVideo();
                        interstitialVideoAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });

                interstitialVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        // Logged under the placement label admob_interstitial_video_ad.
                        logAnalyticsAdRevenueEvent(adValue, R_INTERSTITIAL_VIDEO_AD_UNIT_ID.replace("_unit_id", "")
                                , interstitialVideoAd.getResponseInfo().getLoadedAdapterResponseInfo());
                    }
                });
            }
        });
    }

    /**
     * Declared native and bound through JNI. It receives the four IDs in AD_UNIT_IDs order, before
     * the SDK is initialized.
     */
    public native void nativeSetAdMob(String... adMobAdUnitIds);

    /**
     * Outcome callbacks into native code. The interstitial ones are called directly from the SDK
     * callbacks, while the rewarded ones are posted through runOnGlThreadUICritical.
     */
    public native void nativeAdMobDidCompleteInterstitialAd();

    public native void nativeAdMobFailedInterstitialAd();

    public native void nativeAdMobDidCompleteRewardedVideo();

    public native void nativeAdMobDidCompleteInterstitialVideo();

    public native void nativeAdMobFailedInterstitialVideo();

    public native void nativeAdMobFailedRewardedVideo();

    public native void nativeAdMobDidCacheRewardedVideo();

    private void requestRewardedVideo() {

        // Loads a single rewarded ad from entry 3 of AD_UNIT_IDs and returns quietly when that ID
        // is missing.
        if(AD_UNIT_IDs[RewardedVideoAd_Type] == null || AD_UNIT_IDs[RewardedVideoAd_Type].isEmpty()) return;

        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            updateAdMuteState();
            RewardedAd.load(gameActivity, AD_UNIT_IDs[RewardedVideoAd_Type], adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    rewardedVideoAd = null;

                    super.onAdFailedToLoad(loadAdError);

                    // Marks no rewarded ad as ready, then tells native code, on the GL thread,
                    // that the rewarded video failed.
                    rewardedVideoAdAvailable = false;

                    gameActivity.runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            nativeAdMobFailedRewardedVideo();
                        }
                    });
                }

                @Override
                public void onAdLoaded(@NonNull final RewardedAd ad) {
                    super.onAdLoaded(ad);
                    rewardedVideoAd = ad;

                    rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Dismissal resets the ad and both state flags, and it starts the next
                            // load before reporting, so a new ad may already be loading when
                            // native code learns the outcome.
                            rewardedVideoAd = null;
                            rewardedVideoAdShowing = false;
                            rewardedVideoAdAvailable = false;
                            requestRewardedVideo();

                            // The result depends on whether the earned-reward listener fired
                            // during this showing. If it did, completion is reported and the flag
                            // is reset; if no reward was earned, failure is reported instead.
                            if(mustGiveRewardForVideo) {
                                gameActivity.runOnGlThreadUICritical(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeAdMobDidCompleteRewardedVideo();
                                    }
                                });
                                mustGiveRewardForVideo = false;
                            }
                            else
                            {
                                gameActivity.runOnGlThreadUICritical(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeAdMobFailedRewardedVideo();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // A failed show clears the ad and the showing flag and requests a
                            // replacement. rewardedVideoAdAvailable is left as it was, but with
                            // the ad null the availability check still returns false.
                            rewardedVideoAd = null;
                            rewardedVideoAdShowing = false;
                            requestRewardedVideo();

                            gameActivity.runOnGlThreadUICritical(new Runnable() {
                                @Override
                                public void run() {
                                    nativeAdMobFailedRewardedVideo();
                                }
                            });
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // The SDK confirms the ad is on screen here, so availability ends as
                            // soon as showing starts.
                            rewardedVideoAdShowing = true;
                            rewardedVideoAdAvailable = false;
                        }
                    });

                    rewardedVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            // Logged under the placement label admob_rewarded_video_ad.
                            logAnalyticsAdRevenueEvent(adValue, R_REWARDED_VIDEO_AD_UNIT_ID.replace("_unit_id", ""), rewardedVideoAd.getResponseInfo().getLoadedAdapterResponseInfo());
                        }
                    });

                    // Set only after both listeners are attached, so the ad is never reported
                    // available before its dismissal handling exists.
                    rewardedVideoAdAvailable = true;

                    try {
                        // Native code is told on the GL thread that an ad is cached. Exceptions
                        // from both the post and the native call are swallowed.
                        gameActivity.runOnGlThreadUICritical(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    nativeAdMobDidCacheRewardedVideo();
                                } catch (Throwable t) {
                                    String l = t.getLocalizedMessage();
                                }
                            }
                        });
                    } catch (Throwable t) {
                        String l = t.getLocalizedMessage();
                    }
                }
            });
        } catch (Throwable t) {
            String err = t.getLocalizedMessage();
        }
    }

    private void updateAdMuteState()
    {
        // Applied before every load and show. Muted means volume 0.0 with the muted flag set;
        // otherwise volume is 1.0 and ads are unmuted.
        boolean shouldMuteAds = gameActivity.shouldMuteAds();

        MobileAds.setAppVolume(shouldMuteAds ? 0.0f : 1.0f);
        MobileAds.setAppMuted(shouldMuteAds);
    }

    /**
     * Returns null for an unknown placement. For a known one, getData also starts a new load, so
     * the ad returned to a later call may be a different one.
     */
    public NativeAdInfo getNativeAdInfo(String placementName)
    {
        NativeAdController controller = nativeAdControllers.get(placementName);
        if(controller != null)
        {
            return controller.getData();
        }

        return null;
    }

    public void initRewards()
    {
        // Does nothing if a rewarded ad is already held or no rewarded ID is set. The ads-allowed
        // check runs on the calling thread, while the mute update and the load run on the UI
        // thread.
        if (rewardedVideoAd != null) return;
        // check that rewarded video is specified
        if (AD_UNIT_IDs[RewardedVideoAd_Type] == null || AD_UNIT_IDs[RewardedVideoAd_Type].isEmpty()) return;

        final boolean adsAllowed = gameActivity.adsAllowed();
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(adsAllowed) {
                        updateAdMuteState();
                        requestRewardedVideo();
                    }
                } catch (Throwable t) {
                    String l = t.getLocalizedMessage();
                }
            }
        });
    }

    public boolean isInterstitialAdAvailable()
    {
        // True from a successful load until the ad is dismissed or fails to show.
        return interstitialAd != null;
    }

    public boolean isInterstitialVideoAdAvailable()
    {
        return interstitialVideoAd != null;
    }

    public boolean isNativeAdAvailable(String placementName)
    {
        // False for an unknown placement; otherwise the controller decides, and that check may
        // itself start a reload.
        NativeAdController controller = nativeAdControllers.get(placementName);
        return (controller != null && controller.isAdAvailable());
    }

    @Override
    public boolean isRewardedAdShowing()
    {
        return rewardedVideoAdShowing;
    }

    public boolean isRewardedVideoAdAvailable()
    {
        // Requires both a held ad and the available flag. The flag is set at the end of onAdLoaded
        // and cleared once showing starts.
        boolean retVal = false;
        if(rewardedVideoAd != null)
        {
            retVal = rewardedVideoAdAvailable;
        }
        return retVal;
    }

    public void logAnalyticsAdRevenueEvent(@NonNull AdValue adValue, String placementName
            , @NonNull AdapterResponseInfo adapterResponseInfo)
    {
        // Converts micros to currency units; for example, 1,250,000 micros becomes 1.25.
        final double impressionRevenue = adValue.getValueMicros() * 0.000001d; // impression revenue in currency units
        String currencyCode = adValue.getCurrencyCode();

        String adSourceName = adapterResponseInfo.getAdSourceName();
        String adSourceInstanceName = adapterResponseInfo.getAdSourceInstanceName();

        // Forwarded with the provider name AdMob, the ad source and instance names of the adapter
        // that served the ad, and the placement label.
        gameActivity.logAnalyticsAdRevenueEvent("AdMob", adSourceName, placementName, adSourceInstanceName
                , currencyCode, impressionRevenue);
    }

    @Override
    public void onPause(Context activityContext) {

    }

    @Override
    public void onResume(Context activityContext) {

    }

    @Override
    public void onDestroy(Context activityContext) {

    }

    @Override
    public void onPersonalizedAdsAllowedStateChanged(boolean newValue)
    {
        reconfigureOptions();
    }

    public void reconfigureOptions()
    {
    }

    public void showInterstitialAd() {
        // Posted to the UI thread, where availability is checked. A call made when no ad is loaded
        // does nothing, and native code gets no callback.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isInterstitialAdAvailable()) {
                        updateAdMuteState();
                        interstitialAd.show(gameActivity);
                    }
                } catch (Throwable t) {
                    String l = t.getLocalizedMessage();
                }
            }
        });
    }

    public void showInterstitialVideoAd() {
        // Same flow as showInterstitialAd, using the interstitial video field.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isInterstitialVideoAdAvailable()) {
                        updateAdMuteState();
                        interstitialVideoAd.show(gameActivity);
                    }
                } catch (Throwable t) {
                    String l = t.getLocalizedMessage();
                }
            }
        });
    }

    public void showRewardedVideoAd() {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isRewardedVideoAdAvailable()) {
                        updateAdMuteState();

                        // Showing is flagged before the SDK call, so isRewardedAdShowing turns
                        // true immediately. The reward flag starts false, only the earned-reward
                        // listener sets it, and the dismissal callback then reads it.
                        rewardedVideoAdShowing = true;

                        mustGiveRewardForVideo = false; // until onUserEarnedReward called
                        rewardedVideoAd.show(gameActivity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                mustGiveRewardForVideo = true;
                            }
                        });
                    }
                } catch (Throwable t) {
                    String l = t.getLocalizedMessage();
                    // A show that throws resets the showing flag, so isRewardedAdShowing reports
                    // false again.
                    rewardedVideoAdShowing = false;
                }
            }
        });
    }

    /**
     * Receives the finished NativeAdInfo, or null if building it threw; NativeAdController
     * implements it.
     */
    private interface NativeAdListener
    {
        void onNativeAdLoaded(NativeAdInfo adInfo);
    }

    /**
     * Turns a loaded NativeAd into a NativeAdInfo away from the UI thread, and builds its view
     * wrappers on the UI thread partway through.
     */
    private class UnifiedNativeAdTask extends AsyncTask<Void, NativeAdInfo> {

        private NativeAd unifiedAd;
        private String filterReason;
        private NativeAdListener listener;

        public UnifiedNativeAdTask(NativeAd ad, String filterReason, NativeAdListener listener) {
            this.listener = listener;
            this.unifiedAd = ad;
            this.filterReason = filterReason;
        }

        @Override
        protected NativeAdInfo doInBackground(Void... params) {
            try {
                final NativeAdInfo adInfo = new NativeAdInfo();

                adInfo.provider = "g";
                adInfo.filtered_out_reason = filterReason;
                // The icon is converted without size limits and the images with them. Text fields
                // stay unset when the ad lacks them, and the aspect ratio is 0 when there is no
                // media content.
                adInfo.icon = convertNativeAdImage(unifiedAd.getIcon(), false);
                adInfo.images = convertNativeAdImageList(unifiedAd.getImages(), true);
                adInfo.ad_view_bridge = null;
                adInfo.media_view_bridge = null;
                adInfo.video_aspect_x_to_y = unifiedAd.getMediaContent() != null ? unifiedAd.getMediaContent().getAspectRatio() : 0.0f;

                if(unifiedAd.getBody() != null) {
                    adInfo.body = unifiedAd.getBody().toString();
                }
                if(unifiedAd.getHeadline() != null) {
                    adInfo.title = unifiedAd.getHeadline().toString();
                }
                if(unifiedAd.getCallToAction() != null) {
                    adInfo.call_to_action = unifiedAd.getCallToAction().toString();
                }

                // Builds a hidden NativeAdView, attaches it to the activity and writes both
                // bridges into the same adInfo object. If this runs after the wait below has timed
                // out, the fields are still filled, only after the task has already returned
                // adInfo.
                final Runnable uiTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NativeAdView nativeAdView = buildNativeAdView(gameActivity, unifiedAd, View.INVISIBLE);
                            if (nativeAdView != null) {
                                final AdMobNativeAdViewBridge nativeAdBridge = new AdMobNativeAdViewBridge(gameActivity, nativeAdView);
                                nativeAdBridge.registerView();

                                adInfo.ad_view_bridge = nativeAdBridge;
                                adInfo.media_view_bridge = new AdMobMediaViewBridge(gameActivity, nativeAdView.getMediaView());
                            }
                        }
                        catch (Throwable t) {
                            String err = t.getLocalizedMessage();
                        }

                        // Inside this anonymous Runnable, this refers to uiTask itself, so the
                        // notify wakes the background thread waiting on uiTask.
                        synchronized (this)
                        {
                            notify();
                        }
                    }
                };

                // the views are built on the UI thread while this background thread waits
                synchronized (uiTask) {
                    // The background thread holds uiTask's monitor while posting, so the UI task's
                    // synchronized block can notify only after wait releases the monitor. A notify
                    // is therefore never lost before the wait starts.
                    gameActivity.runOnUiThread(uiTask);

                    // Waits at most 500 ms; an interrupt ends the wait early and is ignored.
                    try
                    {
                        // wait up to 500 milliseconds for the UI task to complete
                        uiTask.wait(500);
                    }
                    catch (InterruptedException ex){
                    }
                }

                // returned even if the views were not built in time
                return adInfo;
            }
            catch (Throwable t) {
                String err = t.getLocalizedMessage();
            }

            // Reached only when building adInfo threw, in which case the listener receives null.
            return null;
        }

        @Override
        protected void onPostExecute(NativeAdInfo result)
        {
            // Hands the result to the controller that started the task.
            if(listener != null)
            {
                listener.onNativeAdLoaded(result);
            }
        }
    }

    /**
     * Owns one placement's AdLoader and its latest NativeAdInfo. Reloads come from getData, from
     * expiry, and from throttled retries in isAdAvailable.
     */
    class NativeAdController implements NativeAdListener
    {
        /**
         * Stored as doubles so they compare directly with the double timestamps below.
         */
        public static final double AD_AVAILABILITY_MILLIS_THRESHOLD = 15000; // 15 seconds
        public static final double AD_EXPIRATION_TIME_MILLIS_THRESHOLD = 30 * 60 * 1000; // 30 minutes

        /**
         * Both start at 0, so the first availability check without an ad is far past the 15 second
         * gap and triggers a reload attempt.
         */
        double adLoadedTimestamp = 0;
        double adAvailabilityTimestamp = 0;

        NativeAdInfo nativeAdInfo = null;

        AdLoader adLoader = null;

        /**
         * While this is false, checkIfAdIsAllowed measures the first image's size; the flag is
         * also passed on to native code.
         */
        boolean allowVerticalBanners = false;

        /**
         * Guards nativeAdInfo between the task callback and getData.
         */
        Object syncLock = new Object();

        public NativeAdController(final String placementName, String nativeAdUnitId) {

            // An empty ID leaves adLoader null, so reload never loads anything for this
            // controller.
            if(nativeAdUnitId == null || nativeAdUnitId.isEmpty()) return;

            try
            {
                final NativeAdController controller = this;
                adLoader = new AdLoader.Builder(gameActivity, nativeAdUnitId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(final NativeAd unifiedNativeAd) {
                                String adFilterReason = checkIfAdIsAllowed(unifiedNativeAd);
                                // A non-empty reason drops the ad in release builds. Debug builds
                                // keep it and carry the reason in filtered_out_reason.
                                if(!adFilterReason.isEmpty() && !RuntimeConfiguration.IS_DEBUG) return;

                                unifiedNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@NonNull AdValue adValue) {
                                        logAnalyticsAdRevenueEvent(adValue, placementName, unifiedNativeAd.getResponseInfo().getLoadedAdapterResponseInfo());
                                    }
                                });

                                // Load time is taken when the SDK delivers the ad, before the
                                // conversion task runs, and expiry is measured from this point.
                                adLoadedTimestamp = System.currentTimeMillis();
                                UnifiedNativeAdTask concreteTask = new UnifiedNativeAdTask(unifiedNativeAd, adFilterReason, controller);
                                concreteTask.execute();
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                .setRequestMultipleImages(false)
                                .build()
                        )
                        .build();

                // The first request is made right away, and its result arrives through the
                // listener above.
                reload();
            }
            catch(Throwable t)
            {
                String l = t.getLocalizedMessage();
            }
        }

        private AdMobNativeAdViewBridge buildRegisteredAdViewBridge(GameActivityBase activity, View nativeAdView)
        {
            // Wraps and attaches a view the same way the conversion task does; a null view gives
            // null.
            if(nativeAdView == null) return null;

            AdMobNativeAdViewBridge adBridge = new AdMobNativeAdViewBridge(activity, nativeAdView);
            adBridge.registerView();
            return adBridge;
        }

        private String checkIfAdIsAllowed(final NativeAd unifiedNativeAd)
        {
            // Returns a filter reason, where empty means allowed. A null ad, or an activity that
            // is missing or not ready, counts as allowed without asking native code.
            if(unifiedNativeAd == null) return "";
            if(gameActivity == null || !gameActivity.isReady()) return "";

            String sAdText = "";
            int nWidth = 0;
            int nHeight = 0;
            float fAspectXtoY = 0;
            try {
               // String concatenation turns any missing part into the text null.
               sAdText = unifiedNativeAd.getHeadline() + " " + unifiedNativeAd.getBody() + " " + unifiedNativeAd.getCallToAction();
               List<NativeAd.Image> images = unifiedNativeAd.getImages();
               if(!allowVerticalBanners && images != null && !images.isEmpty())
               {
                   NativeAd.Image firstImage = images.get(0);
                   if(firstImage != null)
                   {
                       // A drawable that is not a bitmap, or a null bitmap, throws here and lands
                       // in the catch below. That clears the text but keeps any size already read.
                       Bitmap bm = ((BitmapDrawable)firstImage.getDrawable()).getBitmap();
                       nWidth = bm.getWidth();
                       nHeight = bm.getHeight();
                   }
               }
               // Video that reports an aspect ratio of 0 is filtered without consulting native
               // code.
               if(unifiedNativeAd.getMediaContent().hasVideoContent())
               {
                   fAspectXtoY = unifiedNativeAd.getMediaContent().getAspectRatio();
                   if(fAspectXtoY == 0.0f) return "[FILTERED:VID_ASPECT_0]";
               }
            }
            catch(Throwable t)
            {
                String l = t.getLocalizedMessage();
                sAdText = "";
            }
            // Native code decides on the text, the first image's size, the video aspect ratio and
            // the vertical-banner flag, tagged G.
            return gameActivity.nativeCheckIfAdIsAllowed(sAdText, nWidth, nHeight, fAspectXtoY,
                    allowVerticalBanners, "G");
        }

        private void reload()
        {
            // Starts a new load in an AsyncTask only when a loader exists and ads are allowed at
            // that moment; failures are swallowed.
            if(adLoader != null && gameActivity.adsAllowed()) {
                new AsyncTask<Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            updateAdMuteState();
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adLoader.loadAd(adRequest);
                        } catch (Throwable t) {
                            String err = t.getLocalizedMessage();
                        }
                        return null;
                    }
                }.execute();
            }
        }

        NativeAdInfo getData() {
            // Every call starts a new load and then returns the current info under the lock. The
            // reloaded ad replaces it later, through onNativeAdLoaded.
            reload();

            NativeAdInfo retVal = null;

            synchronized (syncLock) {
                retVal = nativeAdInfo;
            }

            return retVal;
        }

        /**
         * With an ad: if more than 30 minutes have passed since it loaded, reload and report
         * false; otherwise record the check time and report true. Without an ad: reload at most
         * once per 15 seconds. For example, after a reload stamped at 100,000 ms, a check at
         * 110,000 does nothing, while one at 116,000 reloads and moves the stamp.
         */
        public boolean isAdAvailable()
        {
            double millis = System.currentTimeMillis();

            if(nativeAdInfo != null)
            {
                if(millis - adLoadedTimestamp > AD_EXPIRATION_TIME_MILLIS_THRESHOLD)
                {
                    reload();
                    return false;
                }

                adAvailabilityTimestamp = millis;
                return true;
            }
            else
            {
                if((millis - adAvailabilityTimestamp) > AD_AVAILABILITY_MILLIS_THRESHOLD)
                {
                    adAvailabilityTimestamp = millis;
                    reload();
                }
            }

            return false;
        }

        @Override
        public void onNativeAdLoaded(NativeAdInfo adInfo) {
            synchronized (syncLock)
            {
                // The previous info is cleared before it is replaced. A null adInfo from a failed
                // task still clears the old ad, which leaves the placement empty.
                if(nativeAdInfo != null)
                {
                    nativeAdInfo.clear();
                    nativeAdInfo = null;
                }
                nativeAdInfo = adInfo;
            }
        }
    }
}
