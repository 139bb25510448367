/*
 * Starts the Chartboost SDK from two string resources and passes availability checks and show
 * requests for three fixed locations on to it, along with lifecycle methods that each hand the
 * activity to one Chartboost call. The constructor builds a delegate, fixes the location names and
 * calls init, which hands the delegate to Chartboost only when both resources exist. The delegate
 * turns rewarded-video events into native calls on GameActivityBase, but only while is_listening
 * is on; turnListenerOn and turnListenerOff switch it, and it starts off. A per-show flag in the
 * delegate decides whether closing a rewarded video counts as a failure.
 */
package com.selnedor.game.shared;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostSDK
{
    // PUBLIC STATIC DATA
    // resource ids
    public static final String RESOURCE_TYPE = "string";
    public static final String R_APP_CHARTBOOST_ID = "app_chartboost_id";
    public static final String R_APP_CHARTBOOST_SIGNATURE = "app_chartboost_signature";


    // DATA
    private final GameActivityBase gameActivityBase;
    /**
     * Public and not final. The instance built in the constructor is the one handed to Chartboost
     * in init, so replacing the field afterwards does not change what was passed.
     */
    public ChartboostDelegate chartboost_delegate;
    /**
     * Starts false, so rewarded callbacks reach native code only after turnListenerOn; the
     * interstitial callbacks ignore it.
     */
    private boolean is_listening = false;
    public final String chartboost_location_interstitial;
    public final String chartboost_location_video;
    public final String chartboost_location_rewarded_video;


    // CONSTRUCTOR
    public ChartboostSDK(GameActivityBase gameActivityBase)
    {
        this.gameActivityBase = gameActivityBase;

        this.chartboost_delegate = new ChartboostDelegate() {
            private final String DELEGATE_TAG = "ChartboostDelegate";
            // Per-show state, cleared when a rewarded video is about to display or fails to load
            // and set on completion. Trace: shouldDisplayRewardedVideo clears it,
            // didCompleteRewardedVideo sets it, and didCloseRewardedVideo then sends no failure.
            // If the close comes without a completion, the flag is still false and the failure is
            // sent.
            private boolean m_rewarded_video_completely_watched = false;

            // Each should callback answers true for every location; the argument is not read.
            @Override
            public boolean shouldDisplayInterstitial(String the_location) {
                return( true );
            }

            @Override
            public boolean shouldRequestInterstitial(String the_location) {
                return( true );
            }

            @Override
            public boolean shouldDisplayMoreApps(String location) {
                return true;
            }

            @Override
            public boolean shouldRequestMoreApps(String location) {
                return true;
            }

            @Override
            public void didDismissInterstitial(String location) {
            }

            @Override
            public void didFailToLoadInterstitial(String the_location, CBError.c_2 the_cbe)
            {
            }

            @Override
            public void didCacheInterstitial(String the_location)
            {
            }

            @Override
            public void didDisplayInterstitial(String location) {
            }

            @Override
            public void didClickInterstitial( String the_location)
            {
            }

            @Override
            public void didCloseInterstitial( String the_location)
            {
            }

            @Override
            public void didCacheMoreApps(String location) {
            }

            @Override
            public void didClickMoreApps(String location) {
            }

            @Override
            public void didDismissMoreApps(String location) {
            }

            @Override
            public void didCloseMoreApps(String location) {
            }

            @Override
            public void didFailToLoadMoreApps(String the_location, CBError.c_2 the_cbe)
            {
            }

            @Override
            public void didFailToRecordClick(String the_location, CBError.b_2 the_cbe)
            {
            }

            @Override
            public boolean shouldDisplayRewardedVideo(String location) {
                m_rewarded_video_completely_watched = false;

                return true;
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                // Forwarded to the activity's native hook through runOnGlThreadUICritical;
                // anything thrown while posting is caught and dropped.
                if( !is_listening ) { return; }

                try {
                    gameActivityBase.runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            gameActivityBase.nativeChartboostDidCacheRewardedVideo();
                        }
                    });
                }   catch(Throwable t) {
                    t.getLocalizedMessage();
                }
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.c_2 error) {
                m_rewarded_video_completely_watched = false;
            }

            @Override
            public void didDismissRewardedVideo(String location) {
            }

            @Override
            public void didCloseRewardedVideo(String location) {
                // With listening off, an early close reports nothing, so no failure reaches native
                // code.
                if( !is_listening ) { return; }

                // closed before the reward was granted
                if (!m_rewarded_video_completely_watched) {
                    gameActivityBase.runOnGlThreadUICritical(new Runnable() {
                        @Override
                        public void run() {
                            gameActivityBase.nativeChartboostFailedRewardedVideo();
                        }
                    });
                }
            }

            @Override
            public void didClickRewardedVideo(String location) {
            }

            @Override
            public void didCompleteRewardedVideo(String location, final int the_reward) {
                if( !is_listening ) { return; }

                // Set before the post, so a close that follows sees the reward as granted. The
                // reward count is final so the Runnable can capture it and pass it on unchanged.
                m_rewarded_video_completely_watched = true;
                gameActivityBase.runOnGlThreadUICritical(new Runnable() {
                    @Override
                    public void run() {
                        gameActivityBase.nativeChartboostDidCompleteRewardedVideo(the_reward);
                    }
                });
            }

            @Override
            public void didDisplayRewardedVideo(String location) {
            }

            @Override
            public void willDisplayVideo(String location) {
            }
        };

        // Fixed location names. The interstitial and video locations go through Chartboost.c and
        // a, and the rewarded location goes through d and b.
        this.chartboost_location_interstitial = "Home Screen";
        this.chartboost_location_video = "Startup";
        this.chartboost_location_rewarded_video = "Main Menu";

        // Runs last, so the delegate already exists when init passes it to Chartboost.
        init();
    }

    // INITIALIZATION
    public final void init()
    {
        // getIdentifier returns 0 for a missing resource, which the check below relies on.
        int id_chartboost_app_id = gameActivityBase.getResources().getIdentifier( R_APP_CHARTBOOST_ID, RESOURCE_TYPE, gameActivityBase.getPackageName() );
        int id_chartboost_app_signature = gameActivityBase.getResources().getIdentifier( R_APP_CHARTBOOST_SIGNATURE, RESOURCE_TYPE, gameActivityBase.getPackageName() );

        // only start Chartboost when both keys are present
        if( id_chartboost_app_id != 0 && id_chartboost_app_signature != 0 )
        {
            String chartboost_app_id = gameActivityBase.getString( id_chartboost_app_id );
            String chartboost_app_signature = gameActivityBase.getString( id_chartboost_app_signature );

            // Passes the negation of the personalization setting: enabled true sends false, and
            // the reverse.
            Chartboost.l( gameActivityBase.getApplicationContext(), !gameActivityBase.isAdPersonalizationEnabled() );
            Chartboost.q( gameActivityBase, chartboost_app_id, chartboost_app_signature );
            Chartboost.n( this.chartboost_delegate );
            Chartboost.m( true );

            // Native code receives the same id and signature strings that were just given to
            // Chartboost.
            gameActivityBase.nativeSetChartboost( chartboost_app_id, chartboost_app_signature );

            // Called last, after the delegate has been passed to Chartboost.n.
            Chartboost.f( gameActivityBase );
        }
    }

    // PUBLIC METHODS
    public boolean isChartBoostInterstitialAdAvailable()
    {
        // Each availability answer comes straight from Chartboost with no local caching, and none
        // of them is gated on init having found the resources.
        return( Chartboost.c(this.chartboost_location_interstitial));
    }
    public boolean isChartBoostRewardedVideoAdAvailable()
    {
        return( Chartboost.d(this.chartboost_location_rewarded_video));
    }
    public boolean isChartBoostVideoAdAvailable() { return( Chartboost.c(this.chartboost_location_video)); }

    public boolean onBackPressed()
    {
        // Returns Chartboost's answer unchanged to the caller.
        return( Chartboost.e() );
    }

    public void onDestroy()
    {
        // Only this lifecycle call catches exceptions: an Exception here is dropped and cannot
        // escape from the activity's destroy, while an Error still propagates.
        try
        {
            Chartboost.g( gameActivityBase );
        }
        catch( Exception ex )
        {
            ex.getMessage();
        }
    }

    public void onPause()
    {
        Chartboost.h( this.gameActivityBase );
    }

    // cache any ads that are not cached yet
    void onPostResume()
    {
        if( !Chartboost.c(this.chartboost_location_interstitial) )
        {
            Chartboost.a(this.chartboost_location_interstitial);
        }
        if( !Chartboost.c(this.chartboost_location_video) )
        {
            Chartboost.a(this.chartboost_location_video);
        }
        if( !Chartboost.d(this.chartboost_location_rewarded_video) )
        {
            Chartboost.b(this.chartboost_location_rewarded_video);
        }
    }

    public void onResume()
    {
        Chartboost.i( gameActivityBase );
    }

    public void onStart()
    {
        Chartboost.j( this.gameActivityBase );
    }

    public void onStop()
    {
        Chartboost.k( this.gameActivityBase );
    }

    public void showChartBoostInterstitialAd()
    {
        // When the check is false nothing is shown on this call; the location is passed to
        // Chartboost.a instead, the same call onPostResume makes. When the check is true, the show
        // call is posted to the UI thread.
        if( Chartboost.c(this.chartboost_location_interstitial) )
        {
            gameActivityBase.runOnUiThread( new Runnable()
            {
                @Override
                public void run() {
                    Chartboost.o(chartboost_location_interstitial );
                }
            } );
        }
        else
        {
            Chartboost.a(this.chartboost_location_interstitial );
        }
    }

    public void showChartBoostRewardedVideoAd()
    {
        // Same pattern for the rewarded location, using d for the check and b otherwise.
        if( Chartboost.d(this.chartboost_location_rewarded_video) )
        {
            gameActivityBase.runOnUiThread( new Runnable()
            {
                @Override
                public void run() {
                    Chartboost.p(chartboost_location_rewarded_video );
                }
            } );
        }
        else
        {
            Chartboost.b(this.chartboost_location_rewarded_video );
        }
    }

    public void showChartBoostVideoAd()
    {
        // Same pattern as the interstitial, on the video location.
        if( Chartboost.c(this.chartboost_location_video) )
        {
            gameActivityBase.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Chartboost.o(chartboost_location_video );
                }
            } );
        }
        else
        {
            Chartboost.a(this.chartboost_location_video );
        }
    }

    /**
     * Only the rewarded-video callbacks read this switch.
     */
    public void turnListenerOff() { this.is_listening = false; }
    public void turnListenerOn() { this.is_listening = true; }
}
