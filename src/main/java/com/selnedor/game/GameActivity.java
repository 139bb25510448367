/*
 * Connects a native game engine to Google Play services on Android. It covers Play Billing
 * (product details, purchase flows, server-side verification of each purchased product, then
 * consume or acknowledge), ad network wrappers built from string resources, Play Games sign-in
 * with leaderboards and achievements, consent handling, backup and restore, and in-game video
 * views. Billing starts in onAfterInit, and onBillingSetupFinished then fetches product details
 * and owned purchases. Every result reaches native code through runOnGlSurface. The shared state
 * is mBillingClient, the two cached SkuDetails lists, the id of the flow in progress, and
 * per-product restored flags kept in the default shared preferences.
 */
package com.selnedor.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.selnedor.common.ProductInfo;
import com.selnedor.game.ads.AdMobSDKSupport;
import com.selnedor.game.ads.AppLovinSDKSupport;
import com.selnedor.game.ads.FacebookAdSDKSupport;
import com.selnedor.game.ads.IRewardedAdSupport;
import com.selnedor.game.ads.IronSourceSDKSupport;
import com.selnedor.game.ads.MintegralSDKSupport;
import com.selnedor.game.ads.YandexAdsSDKSupport;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.GameActivityBaseCore;
import com.selnedor.game.util.AsyncHttpPostJSONRequest;
import com.selnedor.game.util.AsyncTask;
import com.selnedor.game.util.BlockingUIThreadTask;
import com.selnedor.game.util.view.NativeViewBridgeInterface;
import com.selnedor.game.util.view.VideoViewBridge;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the concrete game activity. It registers itself as the
 * BillingClientStateListener, so connection setup and loss land in onBillingSetupFinished and
 * onBillingServiceDisconnected of this class.
 */
public abstract class GameActivity extends GameActivityBase implements BillingClientStateListener {

    public static final String SUBSCRIPTION_URI = "https://play.google.com/store/account/subscriptions";
    /**
     * Format string with two placeholders: the first takes the subscribed product id and the
     * second the package name, as filled in by showSubscriptionsPage.
     */
    public static final String SUBSCRIPTION_DEEPLINK_URI = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
    /**
     * Key in this activity's private preferences. It is set true after a successful sign-in and
     * false after a failed one, and isGoogleSignInRequired reads it back.
     */
    private final String signin_required_key = "shs_google_play_signin_key";

    /**
     * Each ad wrapper stays null until initAds runs its create method, and stays null afterwards
     * when the string resources it needs are absent.
     */
    private AdMobSDKSupport m_AdMob = null;
    private FacebookAdSDKSupport m_FacebookAd = null;
    private IronSourceSDKSupport m_IronSourceSDK = null;
    private AppLovinSDKSupport m_AppLovinSDK = null;
    private MintegralSDKSupport m_MintegralSDK = null;
    private YandexAdsSDKSupport m_YandexAdsSDK = null;
    /**
     * Built once in onCreate with the games sign-in defaults; the silent sign-in, interactive
     * sign-in and sign-out paths all go through it.
     */
    private GoogleSignInClient mGoogleSignInClient;
	private BillingClient 		mBillingClient;
    /**
     * Product id of the billing flow launched last. onPurchasesUpdated uses it when an error
     * result arrives with no purchase list (for example a cancelled dialog), and clears it to an
     * empty string after every update.
     */
    private String currentPurchaseIdCachedValue;

    /**
     * Starts true, so a disconnect reported before initInAppBilling never schedules a reconnect.
     * initInAppBilling clears it and terminateInAppBilling sets it again.
     */
    boolean 		m_billing_client_terminated_intentionally = true;
    /**
     * Delay for the next reconnect attempt. It doubles after each scheduled retry and returns to
     * the start value once setup succeeds.
     */
    private long	reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    // Client for interacting with the Leaderboards
    private LeaderboardsClient mLeaderboardsClient;

    // Client for interacting with the Achievements
    private AchievementsClient mAchievementsClient;

    // Cached  values for IAP items' Sku details
    List<SkuDetails> mIAPsSkuDetails;
    /**
     * Both caches are null until the first OK details response for their product type.
     * rerequestProductsDetails treats null as "not fetched yet", and requestPurchase /
     * requestSubscriptionPurchase look products up only in these lists.
     */
    List<SkuDetails> mSubsSkuDetails;
    private static final long SKU_DETAILS_REQUERY_TIME = 14400000L;

    // retry time, in millis
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    /**
     * Upper bound for the reconnect delay: 1000 ms × 60 × 15 = 900000 ms, that is 15 minutes.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    /**
     * Request code for the interactive sign-in intent; onActivityResult reacts to this code and
     * ignores the others.
     */
    static final int RC_SIGN_IN = 9001;
    /**
     * Request code used for the leaderboard and achievement screens, whose results
     * onActivityResult does not handle.
     */
    static final int RC_UNUSED = 9002;
    /**
     * Matches an integer part with an optional comma or dot plus one or two decimals. For example
     * "4,99€" yields "4,99" and "12.5" yields "12.5".
     */
    static final Pattern pricePattern = Pattern.compile("[0-9]+([,.][0-9]{1,2})?");
    static final String PRICE_REGEXP = "[0-9]+([,.][0-9]{1,2})?";
    private static final String TAG = GameActivity.class.getName();
    private static final String TAG_PURCHASE = "purchase";
    /**
     * Restored flags are stored as this prefix plus the product id, so product "gold" becomes the
     * key "non_consumable_purchase_gold".
     */
    private static final String PURCHASE_KEY_PREFIX = "non_consumable_purchase_";
    private static final String SUBSCRIPTION_KEY_PREFIX = "subscription_";
    /**
     * Endpoint that receives the purchase token and product id and answers with a signed token
     * checked in PurchaseSKUVerificationListener.
     */
    static final String PURCHASE_VERIFICATION_URL = "https://purchase-verification.example/arvt-asset-getter";
    /**
     * The same endpoint with an added query parameter. It is hit in a second request right after a
     * purchase has been verified.
     */
    static final String PURCHASE_CONSUMPTION_URL = PURCHASE_VERIFICATION_URL + "?v2=True";

    private static final String DB_INITIALIZED = "db_initialized";

    /**
     * Created in onCreate only when the APP_PREFIX_FOR_SAVE_FILES string resource exists;
     * otherwise the backup request methods do nothing.
     */
    private BackupManager m_backupManager = null;
    private RestoreObserver m_backupRestoreObserver = null;

    /**
     * Rewarded-ad providers registered by initAds. isAnyRewardedAdShowing walks this list to
     * decide whether rendering may continue while paused.
     */
    private ArrayList<IRewardedAdSupport> m_providers = new ArrayList<>();

    /**
     * Set by requestConsent. Until then adsAllowed and isPrivacyOptionsRequired return false.
     */
    private ConsentInformation consentInformation;

    /**
     * PEM-encoded RSA public key used to check the signature on every verification response.
     * getPublicKeyFromString parses it again on each check.
     */
    private final static String JWT_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\n" +
            "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAn1jZI7QfgA/uauxB/Mt6\n" +
            "5cXLNQipJFfGhcgjg8rg0J6qaO8M37Z4JpT2XsZwK8KjvOM1UD+0/rtdU4vmrH+/\n" +
            "WNPNtDcyhWVD53Rji/GfbJNRDqjjLGl7yeDct5etLErmbb38LmSzvnL//5Ss+9tS\n" +
            "7SD84ys8Lm+Sdz6I6yXLnZzqNYAa3/bQRmV9FCEpEE4eCMbbVcZHsMhMuejo2sjL\n" +
            "i49lsj9Bqazfo39oc3g5U1Xzajhi+wKD7aCsDYI1ATbvSD+A3zbFDPbLTL7Z1Pjx\n" +
            "apsZfyXxwjflgPbcHmSzg0bSYMBPePabajG0ivwATCMxdU1vlge85A7ETlb+fp8g\n" +
            "7g2cXvu3GDzeOp1e/XfQuZNwyx99AmsRSjOfD96E4bzve4Y2W3RtmL215O53Cv7Y\n" +
            "WOhp2F0mpfiGX3rt5aVGfv0/bdG+Y2qFfYnKRktkYwM0AZQTk7E5tdnLKkumExTZ\n" +
            "rvIrZDTjVEjWYoxmYwwEM68IePf8ZzY76UlkiFvMunb+PxWpIjF0EOPS3uApkUpG\n" +
            "syGgMHvU1oAZOnkFvUnJzDEriVqlvMOQCYwz2VsoKWFpuuWvbvNfZXBRJWd/b05F\n" +
            "6oZo4IeJeQEyLnLty6Q8yZ9rSF+ntii3Du2Tjz9Jx+lU0ojjNlzxHiYOtRCgwlfy\n" +
            "TYr5NZDyDN3pJ+fMlwQ6ZTsCAwEAAQ==\n" +
            "-----END PUBLIC KEY-----";

    public interface PurchaseListVerificationListener {
        public void onVerified(List<Purchase> list);
    }

    /**
     * Called with the product id once the server response for that product has passed the
     * signature, expiry, status and request-id checks.
     */
    public interface PurchaseVerificationListener {
        public void onVerified(String productId);
    }

    protected GameActivity() {
    }

    /**
     * Looks each AdMob unit id up by resource name; getIdentifier returns 0 for a name that does
     * not exist. A wrapper is built only when an interstitial or interstitial-video unit is
     * present, so a build with just a banner id returns whatever m_AdMob already holds, which is
     * null on the first call from initAds.
     */
    private final AdMobSDKSupport createAdMobInstance() {
        String package_name = this.getPackageName();
        int admob_banner_ad_unit_id = this.getResources().getIdentifier("admob_banner_ad_unit_id", "string", package_name);
        int admob_interstitial_ad_unit_id = this.getResources().getIdentifier("admob_interstitial_ad_unit_id", "string", package_name);
        int admob_interstitial_video_ad_unit_id = this.getResources().getIdentifier("admob_interstitial_video_ad_unit_id", "string", package_name);
        int admob_rewarded_video_ad_unit_id = this.getResources().getIdentifier("admob_rewarded_video_ad_unit_id", "string", package_name);
        int admob_native_custom_ad_unit_id = this.getResources().getIdentifier("ADMOB_NATIVE_CUSTOM_AD", "string", package_name);
        int admob_native_interstitial_ad_unit_id = this.getResources().getIdentifier("ADMOB_NATIVE_INTERSTITIAL_AD", "string", package_name);
        int admob_native_banner_menu_ad_unit_id = this.getResources().getIdentifier("ADMOB_NATIVE_BANNER_AD_MENU", "string", package_name);
        int admob_native_banner_gameplay_ad_unit_id = this.getResources().getIdentifier("ADMOB_NATIVE_BANNER_AD_GAMEPLAY", "string", package_name);

        // Hashtable rejects null values, so only native units whose resource exists are put in;
        // absent ones are simply missing from the map.
        Hashtable<String, String> native_ad_units = new Hashtable<>();
        if(admob_native_custom_ad_unit_id != 0)
            native_ad_units.put("ADMOB_NATIVE_CUSTOM_AD", this.getResources().getString(admob_native_custom_ad_unit_id));
        if(admob_native_interstitial_ad_unit_id != 0)
            native_ad_units.put("ADMOB_NATIVE_INTERSTITIAL_AD", this.getResources().getString(admob_native_interstitial_ad_unit_id));
        if(admob_native_banner_menu_ad_unit_id != 0)
            native_ad_units.put("ADMOB_NATIVE_BANNER_AD_MENU", this.getResources().getString(admob_native_banner_menu_ad_unit_id));
        if(admob_native_banner_gameplay_ad_unit_id != 0)
            native_ad_units.put("ADMOB_NATIVE_BANNER_AD_GAMEPLAY", this.getResources().getString(admob_native_banner_gameplay_ad_unit_id));

        if(admob_interstitial_ad_unit_id != 0 || admob_interstitial_video_ad_unit_id != 0)
            m_AdMob = new AdMobSDKSupport(
                this,
                admob_banner_ad_unit_id != 0 ? this.getResources().getString(admob_banner_ad_unit_id) : null,
                admob_interstitial_ad_unit_id != 0 ? this.getResources().getString(admob_interstitial_ad_unit_id) : null,
                admob_interstitial_video_ad_unit_id != 0 ? this.getResources().getString(admob_interstitial_video_ad_unit_id) : null,
                admob_rewarded_video_ad_unit_id != 0 ? this.getResources().getString(admob_rewarded_video_ad_unit_id) : null,
                native_ad_units
            );
        return m_AdMob;
    }

    /**
     * The app id resource is mandatory; each placement id is optional and reaches the wrapper as
     * null when its resource is missing.
     */
    private final FacebookAdSDKSupport createFacebookAdInstance() {
        String package_name = this.getPackageName();
        int app_facebook_id = this.getResources().getIdentifier("app_facebook_id", "string", package_name);

        int fb_native_interstitial_ad_id = this.getResources().getIdentifier("FACEBOOK_NATIVE_INTERSTITIAL_AD", "string", package_name);
        int fb_native_banner_gameplay_ad_id = this.getResources().getIdentifier("FACEBOOK_NATIVE_BANNER_AD_GAMEPLAY", "string", package_name);
        int fb_native_banner_menu_ad_id = this.getResources().getIdentifier("FACEBOOK_NATIVE_BANNER_AD_MENU", "string", package_name);
        int fb_native_custom_ad_id = this.getResources().getIdentifier("FACEBOOK_NATIVE_CUSTOM_AD", "string", package_name);

        int fb_reward_ad_id = this.getResources().getIdentifier("FACEBOOK_REWARDED_VIDEO_AD", "string", package_name);
        int fb_interstitial_ad_id = this.getResources().getIdentifier("FACEBOOK_INTERSTITIAL_AD", "string", package_name);

        if(app_facebook_id != 0) {
            m_FacebookAd = new FacebookAdSDKSupport(this,
                    this.getResources().getString(app_facebook_id),
                    fb_native_interstitial_ad_id != 0 ? this.getResources().getString(fb_native_interstitial_ad_id) : null,
                    fb_native_banner_gameplay_ad_id != 0 ? this.getResources().getString(fb_native_banner_gameplay_ad_id) : null,
                    fb_native_banner_menu_ad_id != 0 ? this.getResources().getString(fb_native_banner_menu_ad_id) : null,
                    fb_native_custom_ad_id != 0 ? this.getResources().getString(fb_native_custom_ad_id) : null,
                    fb_reward_ad_id != 0 ? this.getResources().getString(fb_reward_ad_id) : null,
                    fb_interstitial_ad_id != 0 ? this.getResources().getString(fb_interstitial_ad_id) : null
            );
        }
        return m_FacebookAd;
    }

    /**
     * The guard SDK_INT > M means the wrapper is built only on API 24 and higher; on older devices
     * the method returns the current field, which stays null.
     */
    private final IronSourceSDKSupport createIronSourceSDKInstance() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String package_name = this.getPackageName();
            int app_ironsource_id = this.getResources().getIdentifier("app_ironsource_id", "string", package_name);

            if (app_ironsource_id != 0) {
                m_IronSourceSDK = new IronSourceSDKSupport(this, this.getResources().getString(app_ironsource_id));
            }
        }
        return m_IronSourceSDK;
    }

    /**
     * Same API 24+ guard and resource check as the IronSource wrapper, keyed on the SDK key
     * resource.
     */
    private final AppLovinSDKSupport createAppLovinSDKInstance() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String package_name = this.getPackageName();
            int applovin_sdk_key = this.getResources().getIdentifier("applovin_sdk_key", "string", package_name);

            if (applovin_sdk_key != 0) {
                m_AppLovinSDK = new AppLovinSDKSupport(this, this.getResources().getString(applovin_sdk_key));
            }
        }

        return m_AppLovinSDK;
    }

    /**
     * Both the app id and the app key must exist. Note that the constructor receives the key first
     * and the id second.
     */
    private final MintegralSDKSupport createMintegralSDKInstance() {
        String package_name = this.getPackageName();
        int mintegral_app_id = this.getResources().getIdentifier("mintegral_app_id", "string", package_name);
        int mintegral_app_key = this.getResources().getIdentifier("mintegral_app_key", "string", package_name);

        if(mintegral_app_id != 0 && mintegral_app_key != 0)
            m_MintegralSDK = new MintegralSDKSupport(
                this,
                this.getResources().getString(mintegral_app_key),
                this.getResources().getString(mintegral_app_id)
            );
        return m_MintegralSDK;
    }

    /**
     * Built only when the app id resource exists; otherwise the existing field value (null at
     * first) is returned.
     */
    private final YandexAdsSDKSupport createYandexAdsSDKInstance() {
        String package_name = this.getPackageName();
        int yandex_app_id = this.getResources().getIdentifier("yandex_app_id", "string", package_name);

        if(yandex_app_id != 0)
            m_YandexAdsSDK = new YandexAdsSDKSupport(this, this.getResources().getString(yandex_app_id));
        return m_YandexAdsSDK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The base class must finish its setup before the billing flag, the sign-in client and the
        // backup objects are configured here.
        super.onCreate(savedInstanceState);
        m_isInAppPurchasesSupported = true;

        // Create the client used to sign in.
        if (mGoogleSignInClient == null) {
            // Guarded by the null check, so the activity keeps its first sign-in client even when
            // onCreate runs again on the same instance.
            mGoogleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .build());
        }

		// Backup support is switched on by the presence of the APP_PREFIX_FOR_SAVE_FILES string
		// resource.
		if (this.getResources().getIdentifier("APP_PREFIX_FOR_SAVE_FILES", "string", this.getPackageName()) != 0) {
			m_backupManager = new BackupManager(this);
			m_backupRestoreObserver = new RestoreObserver() {
				@Override
				public void onUpdate (int nextRestorePackage, String packageName) {
					super.onUpdate(nextRestorePackage, packageName);
					Log.w(TAG, "onUpdate(" + nextRestorePackage + "," + packageName + ")");
				}
				@Override
				public void restoreFinished (int error) {
					super.restoreFinished(error);
					Log.w(TAG, "restoreFinished(" + error + ")");
					// Restore outcome goes to native code as a boolean: error code 0 becomes true,
					// and any other code becomes false.
					runOnGlSurface(new Runnable() {
						@Override
						public void run() {
							nativeOnBackupRestoreFinished(error == 0);
						}
					});
				}
				@Override
				public void restoreStarting(int totalPackages) {
					super.restoreStarting(totalPackages);
					Log.w(TAG, "restoreStarting(" + totalPackages + ")");
				}
			};
		}

        // Ad revenue tracking is initialized here, before any logAnalyticsAdRevenueEvent_AppsFlyer
        // call can log revenue.
        AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(this.getApplication()).build());

        // Create the Leaderboard Client
        initLeaderboards();
        // Leaderboard and achievement setup comes from the base class; the Play Games clients
        // themselves are only created in onConnected after sign-in.
        initAchivements();
    }

    /**
     * @return public key
     */
    protected final String iabPublicKey() {

        // to get public licence key we are using external (GameApp) application
        return ((GameApp) getApplication()).getPublicKey();
    }

    /**
     * Builds a new billing client bound to the application context, with mPurchasesUpdatedListener
     * receiving purchase results and pending purchases enabled. startConnection then reports back
     * through onBillingSetupFinished or onBillingServiceDisconnected.
     */
    private void initInAppBilling() {

        m_isInAppPurchasesSupported = true;
        // Cleared before connecting so that an unintended disconnect from here on triggers the
        // backoff retry.
        m_billing_client_terminated_intentionally = false;

        mBillingClient = BillingClient.newBuilder(this.getApplication())
                .setListener(this.mPurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(this);
    }

    @Override
	protected final boolean inner_allow_rendering_on_pause() {
        // Rendering may go on during pause only when the subclass allows it and a rewarded ad is
        // on screen at that moment.
        return allow_rendering_on_pause() && isAnyRewardedAdShowing();
    }

    /**
     * Hook for subclasses; with the default false, rendering never continues while paused.
     */
    protected boolean allow_rendering_on_pause() {
        return false;
    }

    /**
     * Returns true as soon as one registered provider reports a rewarded ad showing, and false for
     * an empty list.
     */
    private boolean isAnyRewardedAdShowing() {

        for (IRewardedAdSupport provider : m_providers)
            if (provider.isRewardedAdShowing())
                return true;

        return false;
    }

    /**
     * The contains check keeps each provider in the list once, even when initAds runs more than
     * once.
     */
    private void registerRewardedAdProvider(IRewardedAdSupport provider) {
        if (!m_providers.contains(provider))
            m_providers.add(provider);
    }

    @Override
    public void onAfterInit() {

        // Base initialization runs first so the native product lists are available before the
        // billing connection starts asking for them.
        super.onAfterInit();

        // Billing is skipped on devices whose model, manufacturer or product string matches these
        // patterns. There mBillingClient stays null and every billing method returns early.
        if(!Build.MODEL.matches(".*(Kindle).*") && !Build.MANUFACTURER.matches(".*(Amazon).*") && !Build.PRODUCT.matches(".*(Kindle).*") ){
            initInAppBilling();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On OK, replaces the in-app cache with the returned list and notifies native code. On any
     * other code the cache keeps its old value (null if it was never fetched), so
     * rerequestProductsDetails will query again.
     */
    SkuDetailsResponseListener mIAPsSkuDetailsResponceListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                GameActivity.this.mIAPsSkuDetails = skuDetailsList;
                runOnGlSurface(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.nativeOnProductListReceived();
                    }
                });
            }
            else {
                // Handle the error
                Log.d(TAG, "mSkuDetailsResponceListener::onSkuDetailsResponse(IAP) - not OK: " + billingResult.getDebugMessage());
            }
        }
    };

	/**
	 * Subscription counterpart of the listener above. Since both listeners call
	 * nativeOnProductListReceived, native code is notified once per product type after setup.
	 */
	SkuDetailsResponseListener mSubsSkuDetailsResponceListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                GameActivity.this.mSubsSkuDetails = skuDetailsList;
                runOnGlSurface(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.this.nativeOnProductListReceived();
                    }
                });
            }
            else {
                // Handle the error
                Log.d(TAG, "mSkuDetailsResponceListener::onSkuDetailsResponse(SUBS) - not OK: " + billingResult.getDebugMessage());
            }
        }
    };

    /** Reads the developer payload of a purchase; every purchase is accepted. */
    boolean verifyDeveloperPayload(com.selnedor.game.util.iab.Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     *  Called whenever the BillingService notifies about new
     *  purchases that are in a pending state, or purchase has changed
     */
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
			// Error path: each product in a returned list gets the error code. With no list, the
			// code is reported for the cached id of the flow in progress; for example a cancelled
			// dialog reports USER_CANCELED for the id stored by requestPurchase.
			if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
			    // handle purchase canceled or errors
                Log.d(TAG, "onPurchasesUpdated() - result code: " + responseCode);
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        List<String> products = purchase.getSkus();
                        for(String productID : products)
                            purchaseStateChanged(productID, responseCode);
                    }
                }
                else
                    purchaseStateChanged(currentPurchaseIdCachedValue, responseCode);
            }
            else {
                // Now we can verify purchase on server
                for (Purchase purchase : purchases) {
                    // If the billing client has been terminated, the return stops handling of the
                    // remaining purchases in this update.
                    Log.d(TAG, "Purchase update: " + purchase.getPurchaseState()  + ", purchase: " + purchase);

                    // Handle updated purchase list
                    if (mBillingClient == null)
                        return;

                    List<String> skus = purchase.getSkus();
                    final int sz = skus.size();
                    for(int i = 0; i < sz; i++) {
                        final String sku = skus.get(i);
                        // The product type is decided before verification, from the native
                        // subscription list and the native consumable flag. The matching handler
                        // runs only inside the verification callback.
                        final boolean isSubscription = Arrays.asList(GameActivity.this.nativeGetInAppSubscriptionsSKUs()).contains(sku);
                        final boolean bConsumable = GameActivity.this.nativeIsInAppProductConsumable(sku);

                        // The index i picks which of the purchase's products the server request
                        // names, so a purchase with two products triggers two separate
                        // verifications.
                        GameActivity.this.verifyPurchase(purchase, i, new PurchaseVerificationListener() {
                            @Override
                            public void onVerified(String productId) {
                                if(isSubscription)
                                    handleSubscription(purchase, sku);
                                else if (bConsumable)
                                    handleConsumablePurchase(purchase, productId);
                                else
                                    handleNonConsumablePurchase(purchase, productId);
                            }
                        });
                    }
                }
            }
            // Reset after every update, whatever its outcome, so a stale id is never blamed for a
            // later unrelated error.
            GameActivity.this.currentPurchaseIdCachedValue = "";
        }
    };

    /**
     * Consumes a purchase only in the PURCHASED state; pending purchases are just logged.
     * purchaseStateChanged receives the OK code only after consumption succeeds, and a failed
     * consume reports nothing, so the purchase shows up again on the next queryPurchases.
     */
    public void handleConsumablePurchase(Purchase purchase, String sku) {
        if (purchase == null)
            return;

		if(purchase.getPurchaseState() == PurchaseState.PURCHASED) {
			ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();

	    	ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
	    		@Override
	   			public void onConsumeResponse(@NonNull BillingResult billingResult,
	    			@NonNull String purchaseToken) {
	    			if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
	    				purchaseStateChanged(sku, billingResult.getResponseCode());
		            }
	    		}
	    	};

			// Consuming the token releases the product so it can be bought again; the result
			// arrives asynchronously in consumeListener.
			mBillingClient.consumeAsync(consumeParams, consumeListener);
        }
        else
            Log.d(TAG, "handleConsumablePurchase(" + sku + ") -> " + purchase.getPurchaseState());
    }

    /**
     * For a PURCHASED non-consumable: if it is not yet acknowledged, acknowledge it and then
     * report OK and set the restored flag; if it is already acknowledged, report 7 and set the
     * flag at once. For any other state, 8 is reported and the flag is cleared, but only when the
     * flag was set before.
     */
    public void handleNonConsumablePurchase(Purchase purchase, String sku) {
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                            Log.d(TAG, "onAcknowledgePurchaseResponse(" + billingResult.getResponseCode() + ")");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                purchaseStateChanged(sku, billingResult.getResponseCode());
                                reportPurchaseRestored(sku);
                            }
                        }
                    }
                );
            } else {
                purchaseStateChanged(sku, 7); // Temporary value to distinguish already consumed IAP from failed one
                reportPurchaseRestored(sku);
            }
		}
        else {
            if (isPurchaseRestored(sku)) {
                // 8 is the library's ITEM_NOT_OWNED code value; here it marks a product that was
                // restored earlier but is no longer in the purchased state.
                purchaseStateChanged(sku, 8);
                reportPurchaseCleared(sku);
                Log.d(TAG, "sku: " + sku + " aborted");
            }
        }
    }

    /**
     * Follows the non-consumable logic without restored-flag bookkeeping. Every state other than
     * PURCHASED reports 8, whether or not the subscription was seen before.
     */
    public void handleSubscription(Purchase purchase, String sku) {
        if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        Log.d(TAG, "onAcknowledgePurchaseResponse(" + billingResult.getResponseCode() + ")");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            purchaseStateChanged(sku, billingResult.getResponseCode());
                    }
                }
                );
            } else
                purchaseStateChanged(sku, 7); // Temporary value to distinguish already consumed IAP from failed one
        } else {
            purchaseStateChanged(sku, 8);
            Log.d(TAG, "sku: " + sku + " subscription aborted");
        }
    }

    /**
     * Matches network names case-insensitively. For example "AdMob" gives googleadmob and
     * "UnityAds" gives Unity; any unlisted name falls back to customMediation.
     */
    private MediationNetwork stringToMediationNetwork(String value) {
        if(value.equalsIgnoreCase("admob"))
            return MediationNetwork.googleadmob;
        else if(value.equalsIgnoreCase("unityads"))
            return MediationNetwork.Unity;
        else if(value.equalsIgnoreCase("ironsource"))
            return MediationNetwork.ironsource;
        else if(value.equalsIgnoreCase("applovin"))
            return MediationNetwork.applovinmax;

        return MediationNetwork.customMediation;
    }

    @Override
    public void logAnalyticsAdRevenueEvent_AppsFlyer(String network_name, String ad_unit, String ad_type, String location, String country, double revenue_usd) {
        // Ad unit, ad type and placement travel as extra parameters alongside the revenue. The
        // value passed as country goes to Currency.getInstance, which accepts only ISO 4217 codes
        // such as "USD" and throws IllegalArgumentException for others.
        HashMap<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("ad_unit", ad_unit);
        additionalParameters.put("ad_type", ad_type);
        additionalParameters.put("placement", location);
        additionalParameters.put("ecpm_payload", "encrypt");

        AppsFlyerAdRevenue.logAdRevenue(
                network_name,
                stringToMediationNetwork(network_name),
                Currency.getInstance(country),
                revenue_usd,
                additionalParameters);
    }

    @Override
    public void onPersonalizedAdsAllowedStateChanged(boolean allowed) {
        // The base class handles the change first; then each ad wrapper that was created receives
        // it, and null wrappers are skipped.
        super.onPersonalizedAdsAllowedStateChanged(allowed);

        if(m_AdMob != null)
            m_AdMob.onPersonalizedAdsAllowedStateChanged(allowed);
        if(m_IronSourceSDK != null)
            m_IronSourceSDK.onPersonalizedAdsAllowedStateChanged(allowed);
        if(m_AppLovinSDK != null)
            m_AppLovinSDK.onPersonalizedAdsAllowedStateChanged(allowed);
        if(m_MintegralSDK != null)
            m_MintegralSDK.onPersonalizedAdsAllowedStateChanged(allowed);
        if(m_YandexAdsSDK != null)
            m_YandexAdsSDK.onPersonalizedAdsAllowedStateChanged(allowed);
    }

    /**
     * Creates each ad wrapper that is still null and registers it as a rewarded-ad provider. A
     * repeated call retries only the wrappers that are still missing. The AdMob wrapper is
     * attempted only above API 23, and the IronSource and AppLovin wrappers check the API level
     * themselves.
     */
    public void initAds(boolean provide_GDPR_support) {
        if (m_AdMob == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            registerRewardedAdProvider(m_AdMob = createAdMobInstance());

        if(m_AppLovinSDK == null)
            registerRewardedAdProvider(m_AppLovinSDK = createAppLovinSDKInstance());

        if(m_FacebookAd == null)
            registerRewardedAdProvider(m_FacebookAd = createFacebookAdInstance());

        if(m_IronSourceSDK == null)
            registerRewardedAdProvider(m_IronSourceSDK = createIronSourceSDKInstance());

        if(m_MintegralSDK == null)
            registerRewardedAdProvider(m_MintegralSDK = createMintegralSDKInstance());

        if(m_YandexAdsSDK == null)
            registerRewardedAdProvider(m_YandexAdsSDK = createYandexAdsSDKInstance());
    }

    /**
     * Sends the purchase to the verification server; the listener is called
     * only when the server confirms the purchase.
     */
    void verifyPurchase(final Purchase purchase, final int sku_idx, final GameActivity.PurchaseVerificationListener purchaseIAPVerifiedListener) {
        // With no listener there is nobody to tell the outcome, so no request is sent.
        if(purchaseIAPVerifiedListener == null)
            return;

        // The request is built and started on the UI thread through the runnable returned below.
        runOnUiThread(
            this.createPurchaseVerificationRunnable(PURCHASE_VERIFICATION_URL, purchase, sku_idx, purchaseIAPVerifiedListener)
        );
    }

    Runnable createPurchaseVerificationRunnable(final String url, final Purchase purchase, final int sku_idx, final GameActivity.PurchaseVerificationListener purchaseIAPVerifiedListener) {

        // A fresh id is made for each runnable and captured by it. The signed response must echo
        // this exact id, which ties a reply to this request and rejects replayed replies.
        final String requestId = UUID.randomUUID().toString();

        return new Runnable() {
            @Override
            public void run() {
                // sku_idx serves both as the async request index and as the listener's filter, so
                // callbacks carrying a different index are ignored.
                AsyncHttpPostJSONRequest.Listener listener = new PurchaseSKUVerificationListener(purchase, sku_idx);
                AsyncTask<String,String> asyncTask = new AsyncHttpPostJSONRequest(sku_idx, listener);
                String requestData = "";

                try {
                    // Request body fields: the random RequestId, the package name as SenderId, the
                    // purchase token, and the product id at sku_idx.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("RequestId", requestId);
                    jsonObject.put("SenderId", GameActivity.this.getPackageName());
                    jsonObject.put("Token", purchase.getPurchaseToken());
                    jsonObject.put("ProductId", purchase.getSkus().get(sku_idx));
                    requestData = jsonObject.toString();
                }
                catch (JSONException e) {
                    Log.d(TAG, "Error: " + e.getLocalizedMessage());
                    return;
                }

                if(!requestData.isEmpty()) {
                    asyncTask.execute(new String[] { url, requestData });
                }
            }

            private class PurchaseSKUVerificationListener implements AsyncHttpPostJSONRequest.Listener {

                private int m_sku_idx;
                private Purchase m_ref_purchase;

                public PurchaseSKUVerificationListener(Purchase ref_purchase, int sku_idx) {
                    this.m_sku_idx = sku_idx;
                    this.m_ref_purchase = ref_purchase;
                }

                /**
                 * A failed request is only logged and counted in analytics. The purchase stays
                 * unhandled until a later queryPurchases verifies it again.
                 */
                @Override
                public void onRequestFailed(int idx) {
                    if(idx == m_sku_idx) {
                        logAnalyticsEvent("iap_verification_no_response");
                        Log.d(TAG, "Error: " + purchase.getOrderId() + " validation failed (due to unknown technical issue)");
                    }
                }

                @Override
                public void onRequestSucceeded(int idx, String result) {
                    if(idx == m_sku_idx) {
                        try {
                            String JWTToken = result;
                            // Splits a token of the form header.payload.signature at the last dot.
                            // For "aaa.bbb.ccc", the signed input is "aaa.bbb", the signature is
                            // "ccc", and the payload is "bbb". A reply with no dot makes substring
                            // throw, which the catch below logs.
                            final String JWToken_wout_signature = JWTToken.substring(0, JWTToken.lastIndexOf(".")); //token without signature
                            Log.d(TAG, "JWT: " + JWTToken);

                            String signatureString = JWTToken.substring(JWTToken.lastIndexOf(".") + 1);
                            String payload = JWToken_wout_signature.substring(JWToken_wout_signature.lastIndexOf(".") + 1);

                            boolean verified = false;

                            // Verifies an RSA signature with SHA-256 over the UTF-8 bytes of
                            // header.payload. The signature is decoded as URL-safe Base64 without
                            // line wraps.
                            Signature sig = Signature.getInstance("SHA256withRSA");
                            if (sig != null)
                            {
                                sig.initVerify(getPublicKeyFromString(JWT_PUBLIC_KEY));
                                sig.update(JWToken_wout_signature.getBytes(StandardCharsets.UTF_8)); //convert token to bytes and then update method using those bytes
                                verified = sig.verify(Base64.decode(signatureString, Base64.URL_SAFE | Base64.NO_WRAP));
                            }

                            // An unverified reply ends here silently: no analytics, no callback,
                            // and no follow-up request.
                            if (!verified)
                                return; // stop if the signature verification failed

                            // The payload is decoded only after the signature check has passed, so
                            // none of its fields are read from an unsigned reply.
                            byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP);
                            String plainPayload = new String(decodedBytes);
                            Log.d(TAG, "Payload: " + plainPayload);
                            JSONObject jsonObject = new JSONObject(plainPayload);
                            int status = jsonObject.getInt("Status");
                            int expire = jsonObject.getInt("exp");

                            // exp is in epoch seconds. With exp 1000 and a current time of 1005 s,
                            // the reply is rejected and logged as expired 5 seconds ago.
                            if ((System.currentTimeMillis() / 1000) > expire) {
                                Log.d(TAG, "Error: JWT token expired " + ((System.currentTimeMillis() / 1000) - expire) + " seconds ago");
                                return;
                            }

                            // Acceptance requires Status 0, the echoed RequestId, and
                            // RequestFunction equal to "ValidatePurchase". A Status of 0 with a
                            // mismatched id falls into the else branch and is logged as a failed
                            // validation.
                            if (status == 0 && jsonObject.getString("RequestId").compareTo(requestId) == 0) {
                                if(jsonObject.getString("RequestFunction").compareTo("ValidatePurchase") == 0) {
                                    String productId = m_ref_purchase.getSkus().get(m_sku_idx);
                                    logAnalyticsEvent("iap_verified", "product_id", productId);
                                    purchaseIAPVerifiedListener.onVerified(productId);

                                    // After the caller is told, a second request goes to the
                                    // consumption URL. It has a new RequestId and a listener that
                                    // does nothing, so its result affects only logs and analytics.
                                    runOnUiThread(createPurchaseVerificationRunnable(PURCHASE_CONSUMPTION_URL, purchase, sku_idx, new PurchaseVerificationListener() {
                                        @Override
                                        public void onVerified(String productId) {

                                        }
                                    }));
                                }
                            } else {
                                // Status values 5, 6 and 7 are logged and counted under the fraud
                                // analytics event; any other non-zero status is only logged.
                                if(status == 5 || status == 6 || status == 7) {
                                	logAnalyticsEvent("iap_fraud_detected");
                                	Log.d(TAG, "Error: " + purchase.getOrderId() + " validation failed (Purchase was most likely a fraud attempt)");
                                }
                                else
                                	Log.d(TAG, "Error: " + purchase.getOrderId() + " validation failed");
                            }
                        }
                        catch (Exception e) {
                            // Parsing, key, Base64 and JSON errors all end here, and the purchase
                            // is treated as not verified.
                            Log.d(TAG, "Error: " + e.getLocalizedMessage());
                        }
                    }
                }
            }
        };
    }

    /**
     * Removes the header together with its trailing newline, then the remaining newlines, then the
     * footer, and Base64-decodes the rest as an X.509 SubjectPublicKeyInfo. The header must match
     * exactly including the "\n", or the decode fails and an exception is thrown.
     */
    public static RSAPublicKey getPublicKeyFromString(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {

        String cleanPublicKey = key.replace("-----BEGIN PUBLIC KEY-----\n", "");
        cleanPublicKey = cleanPublicKey.replace("\n", "");
        cleanPublicKey = cleanPublicKey.replace("-----END PUBLIC KEY-----", "");

        byte[] data = Base64.decode(cleanPublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
        return (RSAPublicKey) keyFactory.generatePublic(spec);
    }

    @Override
    public boolean adsAllowed() {
        // Google GDPR Support
        return (this.consentInformation != null && this.consentInformation.canRequestAds());
    }

    void complain(String message) {
        // Writes to the error log only; nothing is shown to the user.
        Log.e(TAG, "**** Error: " + message);
    }

    /**
     * Creates and shows a dialog with a single OK button, so it has to be called on the UI thread.
     */
    void alert(String message) {

        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    // Consumes all owned non-consumable products and clears their restored state
    void devConsumeNonConsumableIAPs() {
        // Does nothing unless the billing client exists and is connected.
        if (mBillingClient == null || !mBillingClient.isReady())
            return;

        mBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            new PurchasesResponseListener() {
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchaseList) {
                            if(purchase.getPurchaseState() == PurchaseState.PURCHASED) {
                                List<String> products = purchase.getSkus();

                                for(final String sku : products) {
                                    if(!nativeIsInAppProductConsumable(sku)) {
                                        // The restored flag is cleared before consumption starts,
                                        // so it is reset even if the consume call later fails.
                                        if (isPurchaseRestored(sku))
                                            reportPurchaseCleared(sku);

                                        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                                                // Passes the purchase state (PURCHASED) rather than
                                                // a response code to purchaseStateChanged once
                                                // consumption succeeds.
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                                    purchaseStateChanged(sku, purchase.getPurchaseState());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        );
    }

    @Override
    public void eraseSavedData() {
        // After the base class erases its data, the cached crash file for the current version is
        // deleted too; for version code 42 the file is "unity_ads_crash_42" in the files
        // directory.
        super.eraseSavedData();

        // UNITY ADS CRASH DIAGNOSTIC FILE
        final String fileName = "unity_ads_crash_" + getVersionCode();
        File file = new File(this.getFilesDir(), fileName);
        if(file.exists()) {
            file.delete();
        }
    }

    @Override
    public ProductInfo getProductInfo(String productId) {
        List<SkuDetails> cachedList = null;

        // Subscription ids are looked up in the subscription cache and all other ids in the in-app
        // cache. The method returns null while that cache is unloaded or when no entry matches.
        if(Arrays.asList(GameActivity.this.nativeGetInAppSubscriptionsSKUs()).contains(productId))
            cachedList = this.mSubsSkuDetails;
        else
            cachedList = this.mIAPsSkuDetails;

        if(productId == null || cachedList == null)
            return null;

        for(SkuDetails skuDetails : cachedList) {
                if (skuDetails.getSku().equals(productId)) {
                    ProductInfo productInfo = new ProductInfo();
                    // Whitespace is stripped before matching so that "4 ,99 €" becomes "4,99€" and
                    // the pattern sees one number.
                    String localizedPriceString = skuDetails.getPrice().replaceAll("\\s+","");

                    final Matcher m = pricePattern.matcher(localizedPriceString);
                    // Takes the first match that parses, turning a comma into a dot; "4,99"
                    // becomes 4.99f. A match that fails to parse moves on to the next one.
                    while (m.find()) {
                        String price_val = m.group();
                        try {
                            if (price_val != null && !price_val.isEmpty()) {
                                productInfo.price = Float.parseFloat(price_val.replace(',', '.'));
                            }
                            break; // assume that we need first extracted value only
                        } catch (NumberFormatException e) {
                            continue; // next iteration
                        }
                    }

                    // The same extraction is applied to the introductory price. When that string
                    // has no digits there is no match, and trial_price keeps its default.
                    localizedPriceString = skuDetails.getIntroductoryPrice().replaceAll("\\s+","");

                    final Matcher trialPriceMatch = pricePattern.matcher(localizedPriceString);
                    while (trialPriceMatch.find()) {
                        String price_val = trialPriceMatch.group();
                        try {
                            if (price_val != null && !price_val.isEmpty()) {
                                productInfo.trial_price = Float.parseFloat(price_val.replace(',', '.'));
                            }
                            break; // assume that we need first extracted value only
                        } catch (NumberFormatException e) {
                            continue; // next iteration
                        }
                    }

                    String currencyCode = skuDetails.getPriceCurrencyCode();
                    productInfo.currencyCode = currencyCode;

                    // The currency symbol depends on the device locale, for example "$" or "US$"
                    // for code USD.
                    Currency currency = Currency.getInstance(currencyCode);
                    if(currency != null)
                        productInfo.currencySymbol = currency.getSymbol();

                    // Trial days period
                    productInfo.freeTrialPeriod = skuDetails.getFreeTrialPeriod();

                    productInfo.subscriptionPeriod = skuDetails.getSubscriptionPeriod();

                    return productInfo;
                }
            }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Play Services check runs only when online, since its resolution dialog would be of
        // no use offline.
        if(isInternetAvailable())
            checkGooglePlayServices();

        // check if Google Player Services is available. if available - try to signIn to Google Play service

        signInSilently();

        if(m_AdMob != null)
            m_AdMob.onResume(this);

        if(m_IronSourceSDK != null)
            m_IronSourceSDK.onResume();
    }

    @Override
    protected void onPause() {

        // Ad wrappers are paused before the base class pauses, the reverse of the order in
        // onResume.
        if(m_AdMob != null)
            m_AdMob.onPause(this);

        if(m_IronSourceSDK != null)
            m_IronSourceSDK.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Billing is ended first, setting the intentional flag so the disconnect during teardown
        // does not schedule a reconnect.
        terminateInAppBilling();

        if(m_AdMob != null)
            m_AdMob.onDestroy(this);

        super.onDestroy();
    }

    private Dialog createDialog(int titleId, int messageId) {
        // The help URL gets its %lang% and %region% placeholders filled in before it is parsed.
        // The dialog can only be closed with OK or with the button that opens this URL.
        final Uri helpUri = Uri.parse(replaceLanguageAndRegion(getString(GameActivityBaseCore.R_APP_HELP_URL)));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(GameActivityBaseCore.R_APP_LEARN_MORE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the cannot-connect and billing-not-supported dialogs; any other id yields null.
        switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                return createDialog(GameActivityBaseCore.R_APP_CANNOT_CONNECT_TITLE, GameActivityBaseCore.R_APP_CANNOT_CONNECT_MESSAGE);
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                return createDialog(GameActivityBaseCore.R_APP_BILLING_NOT_SUPPORTED_TITLE, GameActivityBaseCore.R_APP_BILLING_NOT_SUPPORTED_MESSAGE);
            default:
                return null;
        }
    }

    public NativeViewBridgeInterface createVideoPlayerView(final String video_path) {

        // The video view is built inside a BlockingUIThreadTask, and what that task yields is what
        // this method returns to its caller.
        return new BlockingUIThreadTask<NativeViewBridgeInterface>(this, null, new Callable<NativeViewBridgeInterface>() {
            @Override
            public NativeViewBridgeInterface call() throws Exception {

                VideoView videoView = new VideoView(GameActivity.this);

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The clip loops silently, so it never mixes with the game's own audio.
                        mp.setLooping(true);
                        mp.setVolume(0, 0);
                    }
                });

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(TAG, "Error Playing Video");
                        // Returning true marks the error as handled, so VideoView does not show
                        // its own error dialog; the failure is only logged.
                        return true;
                    }
                });

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                GameActivity.this.addContentView(videoView, lp);

                File file = new File(video_path);
                // An existing file path is played directly. Otherwise the path is mapped to a raw
                // resource name and played through an android.resource URI of this package.
                if(file.exists()) {
                    Log.d(TAG, "file_name: " + video_path);
                    videoView.setVideoPath(video_path);
                } else {
                    // It's assumed that a video file was stored in the raw directory using relative path
                    String raw_file_name = rawFileNameFromRelativeFilePath(video_path);
                    Log.d(TAG, "raw_file_name: " + raw_file_name);

                    Uri uri = Uri.parse("android.resource://" + GameActivity.this.getPackageName() + "/raw/" + raw_file_name);
                    videoView.setVideoURI(uri);
                }

                // On API 26+, AUDIOFOCUS_NONE keeps playback from requesting audio focus away from
                // the game.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);

                // Playback starts hidden; callers make the view visible later through
                // setViewVisibility.
                videoView.setVisibility(View.INVISIBLE);
                videoView.start();

                return new VideoViewBridge(GameActivity.this, videoView);
            }
        }, 1000).execute();
    }

    public void showPrivacyOptions() {
        // The privacy options form is shown on the UI thread, and a load error is only logged.
        this.runOnUiThread(() -> {
            // Handle user tap to privacy options menu.
            UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
                if (formError != null) {
                    Log.w(TAG, "Error loading privacy options form: " + formError.getMessage());
                }
            });
        });
    }

    public void setViewVisibility(NativeViewBridgeInterface view, int value) {
		if(view != null)
        	view.setVisibility(value);
    }

    public void updateViewFrameRect(NativeViewBridgeInterface view, int x, int y, int width, int height) {
        if(view == null)
            return;

        // Game coordinates are divided by the resolution aspect. With aspect (2, 2), the rect
        // (200, 100, 400, 300) becomes position (100, 50) and size (200, 150).
        PointF aspect = screenResolutionChangeAspect();
        float aspectX = aspect.x;
        float aspectY = aspect.y;
        view.setPosition((int)(x / aspectX), (int)(y / aspectY), (int)(width / aspectX), (int)(height / aspectY));
    }

    public void destroyView(NativeViewBridgeInterface view) {
		if(view != null)
        	view.destroy();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Logs whether the loss was expected, based on the intentional-termination flag.
        Log.d(TAG, "Billing client disconnected " + (this.m_billing_client_terminated_intentionally ? "intentionally" : "not intentionally"));

        // Reconnect with exponential backoff unless the connection was closed on purpose
        if (!this.m_billing_client_terminated_intentionally)
            retryBillingServiceConnectionWithExponentialBackoff();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // On success the backoff delay is reset to 1 s and three async queries start: in-app
        // details, subscription details and owned purchases. Each fills its cache or handles
        // purchases on its own schedule.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

            SkuDetailsParams inAppParams = SkuDetailsParams.newBuilder()
                    .setSkusList(Arrays.asList(GameActivity.this.nativeGetInAppProductsSKUs()))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            SkuDetailsParams subsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(Arrays.asList(GameActivity.this.nativeGetInAppSubscriptionsSKUs()))
                    .setType(BillingClient.SkuType.SUBS)
                    .build();

            mBillingClient.querySkuDetailsAsync(inAppParams, mIAPsSkuDetailsResponceListener);
            mBillingClient.querySkuDetailsAsync(subsParams, mSubsSkuDetailsResponceListener);
            this.queryPurchases();
        }
        else {
            // Handle the error
            complain("Problem setting up in-app billing: " + billingResult.getDebugMessage());

            // Any non-OK setup result schedules another connection attempt after the current
            // backoff delay.
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    @Override
    public void requestPurchase(final String itemId) {

        Log.d(TAG, "Launching purchase flow for " + itemId);

        // Returns silently when billing is not ready or the id is missing from the in-app details
        // cache, so native code gets no purchase callback in those cases.
        if(mBillingClient == null || !mBillingClient.isReady())
            return;

        SkuDetails skuDetails = null;
        List<SkuDetails> cachedDetails = mIAPsSkuDetails;

        for(SkuDetails skuDetail : cachedDetails) {
            if(skuDetail.getSku().equals(itemId)) {
                skuDetails = skuDetail;
                break;
            }
        }

        if(skuDetails == null)
            return;

        final SkuDetails finalSkuDetails = skuDetails;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The id is stored right before launching, so an error update without a purchase
                // list can still name the product.
                GameActivity.this.currentPurchaseIdCachedValue = itemId;
                GameActivity.this.mBillingClient.launchBillingFlow(GameActivity.this, BillingFlowParams.newBuilder()
                        .setSkuDetails(finalSkuDetails)
                        .build());
            }
        });
    }

    @Override
    public void requestSubscriptionPurchase(final String itemId) {

        Log.d(TAG, "Launching purchase flow for " + itemId);

        // Same preconditions as requestPurchase, but the lookup uses the subscription details
        // cache.
        if(mBillingClient == null || !mBillingClient.isReady())
            return;

        SkuDetails skuDetails = null;
        List<SkuDetails> cachedDetails = mSubsSkuDetails;

        for(SkuDetails skuDetail : cachedDetails) {
            if(skuDetail.getSku().equals(itemId)) {
                skuDetails = skuDetail;
                break;
            }
        }

        if(skuDetails == null)
            return;

        final SkuDetails finalSkuDetails = skuDetails;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GameActivity.this.currentPurchaseIdCachedValue = itemId;
                BillingResult result = GameActivity.this.mBillingClient.launchBillingFlow(
                        GameActivity.this,
                        BillingFlowParams.newBuilder().setSkuDetails(finalSkuDetails).build()
                );

                int responseCode = result.getResponseCode();
            	// Only the launch result is logged here; the purchase outcome itself arrives
            	// through mPurchasesUpdatedListener.
            	Log.d(TAG, "Launch billing flow for " + itemId + " : " + (responseCode == BillingClient.BillingResponseCode.OK ? "ok" : "failed with " + responseCode + " response code"));
            }
        });
    }

    @Override
    public void rerequestProductsDetails() {
        // Details already cached: notify native side right away
        if (mIAPsSkuDetails != null && mSubsSkuDetails != null) {
            runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    GameActivity.this.nativeOnProductListReceived();
                }
            });
            return;
        }

        if (mBillingClient == null || !mBillingClient.isReady())
            return;

        // Only the caches that are still null are queried again; their listeners notify native
        // code on success.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GameActivity.this.mIAPsSkuDetails == null) {
                    GameActivity.this.mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setSkusList(Arrays.asList(GameActivity.this.nativeGetInAppProductsSKUs()))
                            .setType(BillingClient.SkuType.INAPP)
                            .build(), GameActivity.this.mIAPsSkuDetailsResponceListener);
                }

                if (GameActivity.this.mSubsSkuDetails == null) {
                    GameActivity.this.mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setSkusList(Arrays.asList(GameActivity.this.nativeGetInAppSubscriptionsSKUs()))
                            .setType(BillingClient.SkuType.SUBS)
                            .build(), GameActivity.this.mSubsSkuDetailsResponceListener);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ANDROID ACHIEVEMENTS API SUPPORT

    // Open the achievements UI.
    public void showAchievements() {

        // Returns without showing anything when there is no achievements client (not signed in),
        // no network, or no signed-in account.
        if(mAchievementsClient == null || !isInternetAvailable() || !isSignedIn())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAchievementsClient.getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, RC_UNUSED);
                            }
                        });
            }
        });
    }

    @Override
    public void submitAchievement(String achievement_id, double percentage) {
        // The base class receives the percentage. Here a known achievement is unlocked outright,
        // with no incremental progress.
        super.submitAchievement(achievement_id, percentage);

        if(mAchievementsClient == null || !achievementExists(achievement_id) || !isSignedIn())
            return;

        mAchievementsClient.unlock(getAchievement(achievement_id));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ANDROID LEADERBOARD API SUPPORT

    // Open the leaderboard UI.
    @Override
    public void showLeaderboards() {
        // Same guards as showAchievements; the screen shows every leaderboard.
        if(mLeaderboardsClient == null || !isInternetAvailable() || !isSignedIn())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLeaderboardsClient.getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                  @Override
                                                  public void onSuccess(Intent intent) {
                                                      startActivityForResult(intent, RC_UNUSED);
                                                  }
                                              }
                        );
            }
        });
    }

    public void showLeaderboard(final String leaderboard_id) {
        if(mLeaderboardsClient == null || !isInternetAvailable() || !isSignedIn())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A known id opens that leaderboard and an unknown one falls back to the list of
                // all leaderboards. A missing handler for the intent is swallowed in both cases.
                if(leaderboardExists(leaderboard_id)) {
                    mLeaderboardsClient.getLeaderboardIntent(getLeaderboard(leaderboard_id))
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                      @Override
                                                      public void onSuccess(Intent intent) {
                                                          try {
                                                              startActivityForResult(intent, RC_UNUSED);
                                                          } catch (ActivityNotFoundException e) {
                                                              // no third party app to show leaderboard
                                                          }
                                                      }
                                                  }
                            );
                }
                else {
                    mLeaderboardsClient.getAllLeaderboardsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                      @Override
                                                      public void onSuccess(Intent intent) {
                                                          try {
                                                              startActivityForResult(intent, RC_UNUSED);
                                                          } catch (ActivityNotFoundException e) {
                                                              // no third party app to show leaderboard
                                                          }
                                                      }
                                                  }
                            );
                }
            }
        });
    }

    @Override
    public void submitScore() {
        Log.w(TAG, "submitScore(" + getGameModeName() + ")");
        // The leaderboard is chosen by the current game mode name, and the score comes from
        // getGameResult.
        if(mLeaderboardsClient == null || !leaderboardExists(getGameModeName()) || !isSignedIn()) {
            return;
        }
            mLeaderboardsClient.submitScore(getLeaderboard(getGameModeName()), getGameResult());
    }

    @Override
    public void showScore(final int score, final int total) {
        if(!isInternetAvailable())
            return;

        if(!isSignedIn())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // GOOGLE PLAY SIGNIN WORKFLOW

    protected final boolean checkGooglePlayServices() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // On failure, a resolvable error shows the Play Services dialog with request code 1.
        // Either failure case returns false.
        int result = apiAvailability.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(result)) {
                apiAvailability.getErrorDialog(this, result, 0x1).show();
            }
            return false;
        }

        return true;
    }

    protected boolean isGoogleSignInAllowed() {
        // Subclass hook; with the default false, isGoogleSignInRequired is always false.
        return false;
    }

    @Override
    protected void onSplashHidden() {

        super.onSplashHidden();
    }

    protected final boolean isGoogleSignInRequired() {

        if(isGoogleSignInAllowed() == false)
            return false;

        SharedPreferences data = getPreferences(MODE_PRIVATE);
        // True only when sign-in is allowed and the last sign-in attempt recorded in private
        // preferences succeeded.
        return data.getBoolean(signin_required_key, false);
    }

    public void requestBackupCommit() {
        // Marks backup data as changed so the backup service schedules a backup; this does nothing
        // when backup is not configured.
        if(m_backupManager != null)
            m_backupManager.dataChanged();
    }

    public void requestBackupRestore() {
        // Restore progress and outcome arrive in the observer created in onCreate, which forwards
        // the result to native code.
        if(m_backupManager != null)
            m_backupManager.requestRestore(m_backupRestoreObserver);
    }

    protected boolean isSignedIn() {
        // Checks only the account cached locally by the sign-in library; no network round trip is
        // involved.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    protected void beginUserInitiatedSignIn() {
        // The chosen account comes back in onActivityResult under RC_SIGN_IN.
        if(mGoogleSignInClient != null) {
            Intent intent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(intent, RC_SIGN_IN);
        }
    }

    protected void signInSilently() {
        if(mGoogleSignInClient != null) {
            // Success builds the Play Games clients through onConnected; failure clears them
            // through onDisconnected.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
        }
    }

    protected void signOut() {
        // Without a signed-in account there is nothing to sign out, and mGoogleSignInClient is not
        // touched.
        if (!isSignedIn()) {
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(this,
            new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    boolean successful = task.isSuccessful();
                    Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));

                    // The clients are cleared whether or not sign-out succeeded.
                    onDisconnected();
                }
            });
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        // Both clients are bound to the account just signed in, and the games screens and
        // submissions rely on them being non-null.
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        onSignInSucceeded();
    }

    private void onDisconnected() {
        // Nulling the clients makes every leaderboard and achievement call return early until the
        // next sign-in.
        mLeaderboardsClient = null;
        mAchievementsClient = null;
        onSignInFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        super.onActivityResult(requestCode, resultCode, intent);

        // For the sign-in result, getResult throws ApiException when the user cancelled or sign-in
        // failed. The clients are then cleared and the message, or "unknown error", is shown.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = "unknown error";
                }

                onDisconnected();

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    // for BillingClientStateListener
    private void retryBillingServiceConnectionWithExponentialBackoff() {

        // The current delay is used before it doubles. Retries wait 1 s, 2 s, 4 s, and so on up to
        // 512 s; after that, 1024 s is capped to 900 s for every later retry.
        GameActivityBaseCore.m_mainLoopHandler.postDelayed(
        () -> {
            // A retry still pending when the game ends finds the client terminated.
            if (!m_billing_client_terminated_intentionally)
                mBillingClient.startConnection(GameActivity.this);
        },
            reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    public void onSignInSucceeded() {
        SharedPreferences data = getPreferences(MODE_PRIVATE);

        // The preference is written only when its value changes. commit writes synchronously
        // before native code is notified.
        if(!data.getBoolean(signin_required_key, false)) {
            SharedPreferences.Editor edit = data.edit();
            edit.putBoolean(signin_required_key, true);
            edit.commit();
        }

        runOnGlSurface(new Runnable() {
            @Override
            public void run() {
                nativeOnSignInSucceeded();
            }
        });
    }

    public void onSignInFailed() {
        SharedPreferences data = getPreferences(MODE_PRIVATE);

        // Clears the flag only when it was set, then notifies native code of the failure.
        if(data.getBoolean(signin_required_key, false)) {
            SharedPreferences.Editor edit = data.edit();
            edit.putBoolean(signin_required_key,false);
            edit.commit();
        }

        runOnGlSurface(new Runnable() {
            @Override
            public void run() {
                nativeOnSignInFailed();
            }
        });
    }

    /**
     * Native callbacks. This class calls each of them through runOnGlSurface rather than directly
     * from billing, UI or task threads.
     */
    protected native void nativeOnSignInSucceeded();
    protected native void nativeOnSignInFailed();
    protected native void nativeOnProductListReceived();
    protected native void nativeNotifyConsentGiven(boolean doAllow);
    private native void nativeOnBackupRestoreFinished(boolean bSucess);
    public native void nativeOnPromoCodeInput(String promoCode);

    // Restored state of non-consumable purchases is kept in the default shared preferences
    final boolean isPurchaseRestored(String key) {
        // An id that was never recorded reads as false, that is, not restored.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getBoolean(PURCHASE_KEY_PREFIX + key, false);
    }

    final void reportPurchaseCleared(String key) {
        // commit writes synchronously, so the cleared flag is saved before the caller goes on.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PURCHASE_KEY_PREFIX + key, false);
        editor.commit();
    }

    final void reportPurchaseRestored(String key) {
        // Sets the flag that makes queryPurchases skip re-verifying this non-consumable on later
        // launches.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PURCHASE_KEY_PREFIX + key, true);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void requestConsent() {

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("A02481FA854147559A10C63E2F8B6F84").
                setForceTesting(true).
                build();

        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();

        // The field is assigned before the update starts, so adsAllowed can read canRequestAds
        // while the request is still running. Once the form closes without error, native code
        // receives true for OBTAINED or NOT_REQUIRED status. Update errors are only logged and
        // native code is not notified.
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        this.consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> {
                    if (formError != null) {
                        Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    } else {
                        this.runOnGlSurface(() -> {
                            boolean consentObtained = this.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
                            boolean consentNotRequired = this.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED;
                            this.nativeNotifyConsentGiven(consentObtained || consentNotRequired);
                        });
                    }
                }),
                formError -> {
                    Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                }
        );
    }

    public void resetConsent() {
        // Does nothing before requestConsent has created the consent information.
        if (this.consentInformation != null)
            this.consentInformation.reset();
    }

    public boolean isPrivacyOptionsRequired() {
        // False until consent information exists; after that it follows the reported
        // privacy-options requirement.
        return (this.consentInformation != null && this.consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
    }

    public void showSubscriptionsPage() {

        // Without a ready billing client, the general subscriptions page opens.
        if(this.mBillingClient == null || !this.mBillingClient.isReady()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUBSCRIPTION_URI)));
            return;
        }

        QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        this.mBillingClient.queryPurchasesAsync(subsParams, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                // The first product of the first PURCHASED subscription picks the deep link, with
                // its id as sku and this package as package. A failed query or no active
                // subscription falls back to the general page.
                String id = "";

                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(Purchase purchase : purchaseList) {
                        if(purchase.getPurchaseState() == PurchaseState.PURCHASED) {
                            id = purchase.getSkus().get(0);
                            break;
                        }
                    }
                }

                String url = id.isEmpty() ? SUBSCRIPTION_URI : String.format(SUBSCRIPTION_DEEPLINK_URI, id, getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    public void showInputDialog(final String caption, final String message, final String button_caption) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled and has one button. Pressing it stores the typed
                // text and passes it to native code.
                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                builder.setTitle(caption);
                builder.setMessage(message);

                // Set up the input
                final EditText input = new EditText(GameActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton(button_caption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_promo_code = input.getText().toString();
                        runOnGlSurface(new Runnable() {
                            @Override
                            public void run() {
                                nativeOnPromoCodeInput(m_promo_code);
                            }
                        });
                    }
                });

                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * Last code entered in showInputDialog; it starts empty.
     */
    private String m_promo_code = "";

    protected String replaceLanguageAndRegion(String url){
        // For a device locale of en_US, "%lang%" becomes "en" and "%region%" becomes "us". URLs
        // without placeholders are returned unchanged.
        if(url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase()).replace("%region%", locale.getCountry().toLowerCase());
        }
        return url;
    }

    public void queryPurchases() {
        // Does nothing unless billing is connected. The in-app and subscription queries run
        // independently, and their results can arrive in either order.
        if (mBillingClient == null || !mBillingClient.isReady())
            return;

        // in-app products
        QueryPurchasesParams inAppParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // uses queryPurchasesAsync Response Listener
        mBillingClient.queryPurchasesAsync(inAppParams,
            new PurchasesResponseListener() {
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                    // A PURCHASED consumable is verified and then consumed. A PURCHASED
                    // non-consumable is verified and acknowledged only if not yet flagged as
                    // restored. Other states go straight to the handlers without verification,
                    // where pending consumables are just logged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && !purchaseList.isEmpty()) {
                        for (Purchase purchase : purchaseList) {
                            List<String> skuList = purchase.getSkus();
                            for (int i = 0; i < skuList.size(); i++) {
                                final String sku = skuList.get(i);
                                final boolean bConsumable = GameActivity.this.nativeIsInAppProductConsumable(sku);

                                if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {

                                    final int purchase_idx = i;

                                    if (bConsumable) {
                                        GameActivity.this.verifyPurchase(purchase, purchase_idx, new PurchaseVerificationListener() {
                                            @Override
                                            public void onVerified(String productId) {
                                                handleConsumablePurchase(purchase, productId);
                                            }
                                        });
                                    }
                                    else if (!isPurchaseRestored(sku)) {
                                        GameActivity.this.verifyPurchase(purchase, purchase_idx, new PurchaseVerificationListener() {
                                            @Override
                                            public void onVerified(String productId) {
                                                handleNonConsumablePurchase(purchase, productId);
                                            }
                                        });
                                    }

                                } else {
                                    if (bConsumable)
                                        handleConsumablePurchase(purchase, sku);
                                    else // non-consumable
                                        handleNonConsumablePurchase(purchase, sku);
                                }
                            }
                        }
                    }
                }
            }
        );

        // subscription
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
            (billingResult, purchaseList) -> {

                // Subscriptions go to handleSubscription without server verification. When none is
                // PURCHASED, or the query fails, native code is told there are no active
                // subscriptions.
                boolean bActiveSubscriptionAvailable = false;

                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(Purchase purchase : purchaseList) {
                        List<String> skuList = purchase.getSkus();
                        for(String productId : skuList) {
                            boolean bPurchaseValid = (purchase.getPurchaseState() == PurchaseState.PURCHASED);
                            // The |= turns the flag true as soon as any product is in the
                            // PURCHASED state, and it never goes back to false.
                            bActiveSubscriptionAvailable |= bPurchaseValid;
                            handleSubscription(purchase, productId);
                        }
                    }
                }
                else {
                    Log.d(TAG, "Subscriptions query -> " + billingResult.getResponseCode());
                }

                if (!bActiveSubscriptionAvailable) {

                    GameActivity.this.runOnGlSurface(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             GameActivity.this.nativeOnNoActiveSubscriptions();
                                                         }
                                                     }
                    );
                }
        });
    }

    private void terminateInAppBilling() {

        // The flag is set before endConnection, so the disconnect it triggers is not retried and
        // any retry still queued skips its reconnect. Nulling the client makes the billing methods
        // return early afterwards.
        if (mBillingClient != null) {

            // Close the connection to Google Play and dispose the client
            m_billing_client_terminated_intentionally = true;
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
