/*
 * Feeds Firebase Cloud Messaging data and launch intents to native code, and keeps a hidden web
 * view for in-game pages. A launch, a new intent, or a notification that arrives while the app is
 * not in front each go through startGame, which stores the intent's extras and action. The next
 * onResume hands the extras' key names to nativeTryToProcessFCM or nativeTryToProcessUri, and if
 * native code declines, onSplashHidden retries on the GL surface. Native code receives only keys
 * and reads values back through getFCMData. Two local broadcast receivers, registered only between
 * onResume and onPause, forward token refreshes and in-front notifications, while preference flags
 * record whether the app is running and in front.
 */
package com.selnedor.game.ge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.selnedor.game.GameActivity;
import com.selnedor.game.shared.GameActivityBaseCore;
import com.selnedor.game.shared.PaperWebViewClient;
import com.selnedor.game.util.javascript.JSProcessor;

import com.google.android.gms.instantapps.InstantApps;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Set;

public abstract class GameEngineActivity extends GameActivity {

    @Override
    public void onBeforeInit() {
        super.onBeforeInit();

        // Subclasses supply the processor by overriding the factory below, and the default null
        // leaves destroyJavaScriptProcessor nothing to terminate.
        jsProcessor = createInitializedJavaScriptProcessor();
    }

    protected JSProcessor createInitializedJavaScriptProcessor() {
        // None by default
        return(null);
    }

    //
    // Lifecycle
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Create the receivers

        if (m_fcm_registration_broadcast_receiver == null) {
            // Each receiver is created at most once per activity instance, and registering it with
            // its filter happens in onResume rather than here.
            m_fcm_registration_broadcast_receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Bundle extras = intent.getExtras();
                    if (extras != null) {

                        // A missing result key counts as failure, and the token becomes the
                        // current id only on success, but native code is told about both outcomes.
                        final boolean registration_succeeded = extras.getBoolean("fcm_registration_result", false);
                        final String registration_token = extras.getString("fcm_registration_token");

                        if (registration_succeeded) {
                            m_fcm_regID = registration_token;
                        }

                        // Before the activity is ready the update is dropped here, and
                        // onSplashHidden later forwards any token found under the
                        // fcm_registration_token preference.
                        if (isReady()) {

                            runOnGlSurface(new Runnable() {
                                @Override
                                public void run() {
                                    nativeOnTokenRefresh(registration_succeeded, registration_token);
                                }
                            });

                        }
                    }
                }
            };
        }

        if (m_fcm_notification_broadcast_receiver == null) {
            // The in-front check reads the preference written by onResume and onPause, and falls
            // back to the shared static flag when the key is absent.
            m_fcm_notification_broadcast_receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Get app in front flag from preferences
                    if (PreferenceManager.getDefaultSharedPreferences(GameEngineActivity.this).getBoolean("gec_app_in_front", GameActivityBaseCore.appInFront)) {

                        // Get the data from the received intent; the GL task keeps this message's
                        // keys even if a new intent replaces the field first.
                        final Bundle fcm_msg_data = m_fcm_msg_data = intent.getExtras();

                        if (fcm_msg_data != null) {

                            runOnGlSurface(new Runnable() {
                                @Override
                                public void run() {
                                    // Passing true for try_in_game marks this in-front path, while
                                    // the launch paths in onResume and onSplashHidden pass false.
                                    nativeTryToProcessFCM(toStringArray(fcm_msg_data.keySet()), true);
                                }
                            });
                        }

                    } else { // App is not in front: handle the intent as a fresh start

                        // Replacing the activity intent lets startGame read this notification's
                        // extras and action, so the next onResume processes it as a launch.
                        setIntent(intent);

                        startGame();
                    }
                }
            };
        }

        // Marks the app as running for readers of this preference, and onDestroy writes false.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("gec_app_is_running", true).apply();

        // When this returns true no web view is created, and every paper web view helper then does
        // nothing through its null check.
        final boolean disable_web_view = inner_disable_web_view();

        if (!disable_web_view) {

            try {

                m_paperWebView = new WebView(this);

                m_paperWebView.setId(View.NO_ID);

                // Pages get JavaScript, DOM storage, and file and content access, and the client
                // comes from createPaperWebClient so subclasses can replace it.
                m_paperWebView.getSettings().setJavaScriptEnabled(true);
                m_paperWebView.getSettings().setDomStorageEnabled(true);
                m_paperWebView.getSettings().setAllowContentAccess(true);
                m_paperWebView.getSettings().setAllowFileAccess(true);

                m_paperWebView.setWebViewClient(createPaperWebClient());

                // Make sure we hide it
                m_paperWebView.setVisibility(View.GONE);

                // The view is added full size over the content but stays GONE until a page is
                // opened.
                addContentView(m_paperWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            } catch (Exception e) {
                // A failure leaves the field null so the game still starts without a web view.
                m_paperWebView = null;
            }

        }

        // Reads the launch intent so that the following onResume can pass its extras to native
        // code.
        startGame();
    }

    protected PaperWebViewClient createPaperWebClient() {
        return new PaperWebViewClient(this);
    }

    @Override
    protected void onDestroy() {

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("gec_app_is_running", false).apply();

        // Teardown detaches the view from its parent and clears its children before destroy, and
        // any error is swallowed so that the rest of onDestroy still runs.
        try {

            if (m_paperWebView != null) {

                ViewGroup parent = (ViewGroup)m_paperWebView.getParent();

                if (parent != null) {
                    parent.removeView(m_paperWebView);
                }

                m_paperWebView.removeAllViews();
                m_paperWebView.destroy();

                m_paperWebView = null;
            }

        } catch(Throwable e) {

        }

        // The JavaScript processor is terminated before the superclass finishes destroying the
        // activity.
        destroyJavaScriptProcessor();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // setIntent makes getIntent return the new intent inside startGame, and without it the old
        // launch extras would be read again.
        setIntent(intent);

        startGame();
    }

    @Override
    protected void onPause() {

        // Unregistered before the in-front preference goes false, so these receivers run only
        // while the activity is resumed.
        if (m_fcm_registration_broadcast_receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(m_fcm_registration_broadcast_receiver);
        }

        if (m_fcm_notification_broadcast_receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(m_fcm_notification_broadcast_receiver);
        }

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("gec_app_in_front", false).apply();

        if (m_paperWebView != null) {
            m_paperWebView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (m_paperWebView != null) {
            m_paperWebView.onResume();
        }

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("gec_app_in_front", true).apply();

        // Registered after the in-front flag is written, so the notification receiver reads it as
        // already true.
        if (m_fcm_registration_broadcast_receiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(m_fcm_registration_broadcast_receiver, new IntentFilter("fcm_registration_complete"));
        }

        if (m_fcm_notification_broadcast_receiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(m_fcm_notification_broadcast_receiver, new IntentFilter("fcm_notification_intent_filter"));
        }

        // The splash retry flag is reset on every resume, so a retry left over from an earlier
        // intent does not fire.
        m_start_game_mode_on_splash_hidden = false;
        if (m_fcm_msg_data != null) {
            // The trigger set by startGame means each stored intent is processed here at most
            // once, even across later resumes.
            if (m_call_native_start_trigger) {
                m_call_native_start_trigger = false;

                boolean triggered_url_handler;
                // For example, an intent with action shs_action_handle_fcm and extras {a, b} leads
                // to nativeTryToProcessFCM(["a","b"], false), and any other action sends the same
                // keys to nativeTryToProcessUri. These calls run directly on this thread rather
                // than being posted to the GL surface.
                if (m_is_fcm_data) {
                    triggered_url_handler = nativeTryToProcessFCM(toStringArray(m_fcm_msg_data.keySet()), false);
                }
                else {
                    triggered_url_handler = nativeTryToProcessUri(toStringArray(m_fcm_msg_data.keySet()));
                }

                // Not handled yet: retry once the splash is hidden
                if (!triggered_url_handler) {
                    m_start_game_mode_on_splash_hidden = true;
                }
            }
        } else {
            logAnalyticsEvent("GameEngineActivity::onResume - normal mode");
        }
    }

    @Override
    protected void onSplashHidden() {

        super.onSplashHidden();

        // We might have put it before
        final String fcm_reg_token = PreferenceManager.getDefaultSharedPreferences(this).getString("fcm_registration_token", "");

        // The empty-string default stands for a missing key, so only a stored token is forwarded,
        // and it is always reported as a success.
        if (!fcm_reg_token.isEmpty()) {
            m_fcm_regID = fcm_reg_token;

            runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    nativeOnTokenRefresh(true, fcm_reg_token);
                }
            });
        }

        if (m_start_game_mode_on_splash_hidden) {
            m_start_game_mode_on_splash_hidden = false;

            if (m_fcm_msg_data != null) {

                // The runnable reads m_is_fcm_data and m_fcm_msg_data when it runs, so a startGame
                // call in between decides which extras and which native method are used. Its
                // result is ignored, so there is no further retry.
                runOnGlSurface(new Runnable() {
                    @Override
                    public void run() {
                        if (m_is_fcm_data) {
                            nativeTryToProcessFCM(toStringArray(m_fcm_msg_data.keySet()), false);
                        }
                        else {
                            nativeTryToProcessUri(toStringArray(m_fcm_msg_data.keySet()));
                        }
                    }
                });
            }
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

    //
    // public
    //
    public String getFCMData(String key) {
        // Looks up one value in the bundle stored by startGame or by the notification receiver,
        // and the bundle must be non-null when this is called. Bundle.getString returns null for a
        // key that is absent or not a string.
        return m_fcm_msg_data.getString(key);
    }

    /**
     * AR support defaults to off and its hooks do nothing, for subclasses to override.
     */
    public boolean isARSupported() {
        return(false);
    }

    public void resumeAR() {}
    public void pauseAR() {}
    public void initARWithWarningMessage() {}

    protected boolean isPaperWebViewShown() {
        return isWebViewShown(m_paperWebView);
    }

    /**
     * Posting to the view's queue lets this be called from any thread while the page opens on the
     * UI thread.
     */
    protected void showPaperWebView(final String url) {

        if (m_paperWebView != null) {
            m_paperWebView.post(new Runnable() {
                @Override
                public void run() {
                    openHTMLFile(m_paperWebView, url, false);
                }
            });
        }
    }

    protected void hidePaperWebView() {

        if (m_paperWebView != null) {
            m_paperWebView.post(new Runnable() {
                @Override
                public void run() {
                    exitWebView(m_paperWebView);
                }
            });
        }
    }

    /**
     * Unlike the show and hide helpers, this method and openURLInPaperWebView call straight
     * through without posting, so they run on the caller's thread.
     */
    public void loadInsidePaperWebView(String originURL, String htmlData) {
        if (m_paperWebView != null) {
            loadInsideWebView(m_paperWebView, htmlData, originURL);
        }
    }

    public void openURLInPaperWebView(String url, boolean addToBackStack) {
        if (m_paperWebView != null) {
            openHTMLFile(m_paperWebView, url, addToBackStack);
        }
    }

    protected void runJavascriptInPaperWebView(String script) {

        if (m_paperWebView != null) {

            m_paperWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The null callback discards the script's result.
                    m_paperWebView.evaluateJavascript(script, null);
                }
            });
        }
    }

    /**
     * Subclasses provide the intent handed to the Instant Apps install prompt.
     */
    protected abstract Intent getPostInstallIntent();

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public final void showInstallPrompt() {

        // The prompt is posted to the UI thread, so showInstallPrompt may be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logAnalyticsEvent("showInstallPrompt");
                Intent postInstallIntent = getPostInstallIntent();
                InstantApps.showInstallPrompt(GameEngineActivity.this, postInstallIntent, SHOW_INSTALL_PROMPT_REQUEST_CODE, "InstantApp");
            }
        });
    }

    //
    // private
    //
    private String[] toStringArray(Set<String> in) {

        // Presizing to the set's size lets toArray fill and return this array, and an empty set
        // yields a zero-length array.
        String[] out = new String[in.size()];

        return in.toArray(out);
    }

    private void startGame() {

        m_call_native_start_trigger = true;
        // getExtras may be null, in which case onResume takes the normal-mode branch and the
        // trigger stays set.
        m_fcm_msg_data = getIntent().getExtras();

        String action = getIntent().getAction();

        // compareTo equal to zero is an exact, case-sensitive match, and a null action counts as
        // non-FCM data.
        m_is_fcm_data = action != null && action.compareTo("shs_action_handle_fcm") == 0;
    }

    private void destroyJavaScriptProcessor() {

        if (jsProcessor != null) {
            jsProcessor.term();
            jsProcessor = null;
        }
    }

    //
    // Native
    //
    public native boolean nativeTryToProcessFCM(String[] arr, boolean try_in_game);
    public native boolean nativeTryToProcessUri(String[] arr);
    //
    public native void nativeOnTokenRefresh(boolean success, String token);

    //
    // Private Settings
    //
    final int SHOW_INSTALL_PROMPT_REQUEST_CODE = 9999;

    //
    // Private data
    //
    private static final String TAG = GameEngineActivity.class.getSimpleName();

    // Firebase cloud messaging
    private String m_fcm_regID;
    // This will handle when a game is started by the notification
    private boolean m_start_game_mode_on_splash_hidden = false;
    /**
     * Set by startGame and cleared by the first onResume that finds a non-null bundle.
     */
    private boolean m_call_native_start_trigger = false;
    /**
     * Holds the current message or launch extras, and is replaced by startGame and by in-front
     * notifications.
     */
    private Bundle m_fcm_msg_data = null;
    private boolean m_is_fcm_data = false;
    private BroadcastReceiver m_fcm_registration_broadcast_receiver = null;
    private BroadcastReceiver m_fcm_notification_broadcast_receiver = null;

    /**
     * Protected so subclasses can reach it, and null whenever creation was skipped or failed, or
     * after onDestroy.
     */
    protected WebView m_paperWebView = null;
    private JSProcessor jsProcessor = null;
}
