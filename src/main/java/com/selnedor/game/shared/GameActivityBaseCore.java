/*
 * Runs a native game engine inside an Android activity. It loads the native libraries, builds a GL
 * surface with a splash overlay, and connects lifecycle, input, sensors, audio, notifications, the
 * web view, permissions and analytics to native methods. Startup runs in stages: onCreate starts a
 * thread that waits for the first onPostResume, then performHeavyInit hands asset copying and
 * audio loading to another thread, which sets m_isReady2Init. drawFrame on the GL thread then
 * initializes native GL and sets m_isReady. Native calls are mostly queued onto the GL thread, and
 * view work is posted to the UI thread.
 */
package com.selnedor.game.shared;

import static java.util.Map.entry;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selnedor.common.PermissionRequestCodes;
import com.selnedor.common.ProductInfo;
import com.selnedor.game.AlarmReceiver;
import com.selnedor.game.AudioPoolThread;
import com.selnedor.game.ChoreographerThread;
import com.selnedor.game.GameDataManager;
import com.selnedor.game.GameRenderer;
import com.selnedor.game.IFilesExtractionObserver;
import com.selnedor.game.IFramePainter;
import com.selnedor.game.IScreenOffReaction;
import com.selnedor.game.ScreenReceiver;
import com.selnedor.game.util.AsyncHttpPostJSONRequest;
import com.selnedor.game.util.AsyncTask;
import com.selnedor.game.util.AvailableSpaceChecker;
import com.selnedor.game.util.BlockingUIThreadTask;
import com.selnedor.game.util.Emailer;
import com.selnedor.game.util.FileDownloadManagerBase;
import com.selnedor.game.util.FontRenderer;
import com.selnedor.game.util.ImageBuffer;
import com.selnedor.game.util.ShareSupport;
import com.selnedor.game.util.StorageHelper;
import com.selnedor.game.util.StringUtils;
import com.selnedor.game.util.TinyFileDownloadManager;
import com.selnedor.game.util.UncaughtExceptionHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;

abstract public class GameActivityBaseCore extends Activity implements SensorEventListener, IScreenOffReaction, IFramePainter, IFilesExtractionObserver, AudioManager.OnAudioFocusChangeListener
{	
	/**
	 * Static fields initialize in textual order, so this timestamp is taken before the static
	 * block below loads any native library.
	 */
	public static long before_lib_time = System.currentTimeMillis();

	static {
		// Native libraries load once, when the class is first initialized. The optional physics
		// and audio libraries, chosen by RuntimeConfiguration flags, load before the game library.
		// The native methods declared in this class can only be called once a library providing
		// them has been loaded.
		if (RuntimeConfiguration.USE_ODE)
		{
			System.loadLibrary("ode");
		}

		if (RuntimeConfiguration.USE_OPENAL)
		{
			System.loadLibrary("openal");
		}

		System.loadLibrary("spookygame");
	}
	
	// Enumerates all available fonts in sys.
	public String[] enumSysFontNames()
	{
		// Every font call delegates to m_fontRenderer, which onCreate creates. Before that, this
		// returns null, initRenderTypeface does nothing, canRenderSymbol returns false and text
		// rendering returns ImageBuffer.empty() instead of null.
		if (m_fontRenderer != null) return m_fontRenderer.enumSysFontNames();

		return null;
	}
	
	// Inits typeface used for rendering score.
	public void initRenderTypeface(String typeface_name)
	{
		if (m_fontRenderer != null) m_fontRenderer.initTypeface(typeface_name);
	}
	
	// Returns if typeface was set and we could render any text.
	public boolean canRenderSymbol(char symbol)
	{
		if (m_fontRenderer != null) return m_fontRenderer.hasSymbol(symbol);

		return false;
	}
	
	// Renders text in current color.
	public ImageBuffer renderA8R8G8B8Text(String text, float font_size, int color, boolean dilation)
	{
		if (m_fontRenderer != null) return m_fontRenderer.renderA8R8G8B8Text(text, font_size, color, dilation);		

		return ImageBuffer.empty();
	}
	
	// Fires notification with given text and standard sound in delay_sec seconds
	// "notification_type" is used as an argument to cancelScheduledNotifications(String).
	public void fireNotification(final String text, final String notification_type, final int delay_sec)
	{		
		// The alarm is set on the UI thread, so this method can be called from the GL thread or
		// any other thread. Any failure in building or scheduling the alarm is rethrown there as a
		// RuntimeException rather than swallowed.
		Runnable notification_runner = new Runnable() {		
			public void run() {
				try
				{
					// The trigger time is now plus delay_sec seconds of wall-clock time. For
					// example, delay_sec 3600 schedules the alarm one hour ahead, and a delay of 0
					// or less lies in the past, so the alarm fires as soon as the alarm manager
					// handles it.
					final Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.add(Calendar.SECOND, delay_sec);
	
					final Intent intent = new Intent(GameActivityBaseCore.this, AlarmReceiver.class);
					// The action carries the notification type, and PendingIntent matching
					// compares action and component but not extras. Each type therefore owns one
					// alarm slot at request code 0. A second call for the same type replaces the
					// earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new text.
					intent.setAction("com.shs." + notification_type);
					intent.putExtra("notification_text", text);
					// R_APP_NAME must hold a real string resource id by now. At its default of 0,
					// getString throws, and the catch below turns that into a RuntimeException.
					intent.putExtra("notification_title", getString(R_APP_NAME));
					intent.putExtra("notification_type", notification_type);
					// Subclasses supply the sound through getNotificationSoundPath; the base
					// version sends an empty string.
					intent.putExtra("notification_sound_path", getNotificationSoundPath());
					
					// FLAG_IMMUTABLE exists from Android M on, so it is added only there. Current
					// Android versions refuse pending intents that state no mutability flag.
					int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;
					final PendingIntent pendingIntent = PendingIntent.getBroadcast(GameActivityBaseCore.this, 0, intent, flags);
					final AlarmManager alarm_manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					// RTC_WAKEUP wakes the device at the trigger time. The alarm set this way is
					// inexact, so the system may deliver the broadcast somewhat later.
					alarm_manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				}
				catch(Exception ex)
				{
					throw new RuntimeException("fireNotification exception",ex);
				}
			}
		};
				
		runOnUiThread(notification_runner);
	}
	
	// Returns notification sound path in sounds dictionary -> "sounds/some_sound"
	protected String getNotificationSoundPath()
	{
		// Default for subclasses: an empty path, sent as the notification_sound_path extra.
		return new String();
	}

	// Cancels all notifications of given type.
	public void cancelScheduledNotifications(final String notificationType)
	{
		// The intent must match the one built in fireNotification, with the same receiver class
		// and action, or the lookup below will not find the pending alarm.
		final Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("com.shs." + notificationType);
		                
		// FLAG_NO_CREATE returns null instead of creating a pending intent when no matching one
		// exists. Cancelling a type that was never scheduled therefore skips the alarm manager.
		PendingIntent temp_alarm_pending_intent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
  		
		if (temp_alarm_pending_intent != null)
		{
	        final AlarmManager alarm_manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	        alarm_manager.cancel(temp_alarm_pending_intent);
		}
		
		// Also removes any posted notification whose id is the type's hashCode, so a notification
		// that was already shown is cleared along with the pending alarm.
		NotificationManagerCompat.from(this).cancel(notificationType.hashCode());
	}
	
	public void cancelAllScheduledNotifications()
	{
		// Native supplies the list of types and it must not be null. onResume calls this method,
		// so coming back to the app drops every pending and shown notification of those types.
		final String registered_notification_types[] = nativeGetRegisteredNotificationTypes(); 
		
		for (String any_notification_type : registered_notification_types)
		{
			cancelScheduledNotifications(any_notification_type);
		}
	}
	
	public static Intent newEmailIntent(Context context, String address, String subject, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// Subject and body are percent-encoded with Uri.encode, so spaces, '&' and '?' inside them
		// cannot break the query; "Hi there" becomes "Hi%20there". The address is inserted as
		// given.
		Uri path = Uri.parse("mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
		intent.setData(path);
		return intent;
	}
     
   	public void setScreenOnState(boolean is_screen_on)
	{
		// Written by onResume (true) and onScreenOff (false). While it is false, drawFrame yields,
		// playBackgroundMusic refuses to start music, and nativePause receives it as its argument.
		m_isScreenOn = is_screen_on;		
	}
	
	public void setReady()
	{
		// Sets the same flag that drawFrame sets after nativeInitGL. Input, sensor and lifecycle
		// forwarding check this flag before calling native.
		m_isReady = true;
	}

	public boolean isReady()
	{
		return m_isReady;
	}

	protected final boolean leaderboardExists(String leaderboard_name)
	{
		// The leaderboard and achievement maps start empty in this class. The get methods return
		// null for unknown names rather than throwing.
		return m_leaderboard_ids.containsKey(leaderboard_name);
	}
	
	protected final String getLeaderboard(String leaderboard_name)
	{
		if (leaderboardExists(leaderboard_name))
		{
			return m_leaderboard_ids.get(leaderboard_name);
		}
		
		return null;		
	}

	protected final boolean achievementExists(String achievement_name)
	{
		return m_achievement_ids.containsKey(achievement_name);
	}
	
	protected final String getAchievement(String achievement_name)
	{
		if (achievementExists(achievement_name))
		{
			return m_achievement_ids.get(achievement_name);
		}
		
		return null;		
	}
	
    // Shrinks the rendering resolution so that the smaller screen side does not exceed 720 pixels.
    private void recalculateScreenResolutionChangeAspect()
    {   	
		// Example: a 1080 x 2340 display has a smaller side of 1080, so the factor is 720 / 1080 =
		// 0.667 on both axes, and the GL buffer becomes 720 x 1560. A smaller side of 720 or less
		// leaves the factor as it was, initially 1.0.
		Point size = getDisplaySize();
		
		float flat_dimension = (size.x > size.y) ? size.y : size.x;

		if (flat_dimension > 720)
		{
			float aspect_value = 720 / flat_dimension;
			m_screen_resolution_change_aspect.x = aspect_value;
			m_screen_resolution_change_aspect.y = aspect_value;
		}
    }
        
    /**
     * Latest raw accelerometer and magnetic field vectors. Each stays null until the first event
     * from its sensor, and onSensorChanged needs both before it can derive an orientation.
     */
    private float[] m_accelerometer_data;
    private float[] m_magnetic_data;
    /**
     * Set by onPause when rendering continues while paused. Since no nativePause was queued in
     * that case, the next onResume skips nativeResume once.
     */
    private boolean m_skipNativeResumeExecution = false;
    /**
     * Counts frames drawn after m_isReady became true, stopping at the constant below; once the
     * count reaches 3, drawFrame hides the splash. The field is static, so all instances share it,
     * and GL initialization resets it.
     */
    private static int s_native_draw_frame_executed_count = 0;
    private final static int native_draw_frame_calls_before_hide_splashscreen_call = 3;
    private boolean m_heavy_init_performed = false;
    /**
     * Index values accepted by getDeviceInfo; each trailing comment names the attribute that index
     * selects.
     */
    private static final int AI_DEVICE_NAME = 0; // "device";
    private static final int AI_MODEL_NAME = 1; // "model";
    private static final int AI_DEVICE_ID = 2; // "androidId";
    private static final int AI_OS_VERSION = 3; // "osVersion";
    private static final int AI_SDK_VERSION = 4; // "sdkVersion";
    
    // PackageManagerCompat reference
    private com.google.android.gms.instantapps.PackageManagerCompat m_packageManagerCompat = null;
  
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * posts it.
     */
    protected static final Handler m_mainLoopHandler = new Handler(Looper.getMainLooper());
    /**
     * Gate between onPostResume and the heavy-init thread started in onCreate; see WaitNotify.
     */
    private WaitNotify m_can_start_heavy_init = new WaitNotify();
    /**
     * Scale from display pixels to rendering pixels, computed in
     * recalculateScreenResolutionChangeAspect. Both axes get the same value, and it stays 1.0
     * unless the smaller screen side exceeds 720.
     */
    private PointF m_screen_resolution_change_aspect = new PointF(1.0f, 1.0f);
    
    /**
     * Both helpers are built with this activity as their context. onRequestPermissionsResult and
     * onActivityResult route results back to them.
     */
    protected Emailer m_emailer = new Emailer(this);
    protected ShareSupport m_share_support = new ShareSupport(this);
    ProgressBar m_progressBar = null;
    /**
     * Counters for extraction progress. m_currentFileNumber counts onFileExtracted callbacks, and
     * -1 in m_assetsFileNumber means native has not yet been asked for the total.
     */
    private int m_currentFileNumber = 0;
    private int m_assetsFileNumber = -1;
    private static final String TAG = GameActivityBaseCore.class.getName();
    
    /**
     * Resource ids default to 0, which no resource uses. Code that reads one through getString,
     * such as R_APP_NAME, R_APP_SOUNDS_PATH and R_APP_DATA_PATH, needs a real id assigned before
     * it runs.
     */
    public static int R_DEFAULT_2X = 0;
    public static int R_ICON = 0;
    public static int R_NOTIFICATION_ICON = 0;
    public static int R_PROGRESS = 0;
    public static int R_APP_AD_FREE_VERSION = 0;
    public static int R_APP_BILLING_NOT_SUPPORTED_MESSAGE = 0;
    public static int R_APP_BILLING_NOT_SUPPORTED_TITLE = 0;
    public static int R_APP_DATA_PATH = 0;
    public static int R_APP_ADMOB_APP_ID = 0;
    public static int R_APP_GOOGLE_ADS_ID = 0;
    public static int R_APP_GOOGLE_ADS_INTERSTITIAL_ID = 0;
    public static int R_APP_NAME = 0;
    public static int R_APP_RESTORING_TRANSACTIONS = 0;
    public static int R_APP_SOUNDS_PATH = 0;
    public static int R_APP_CANNOT_CONNECT_TITLE = 0;
    public static int R_APP_CANNOT_CONNECT_MESSAGE = 0;
    public static int R_APP_LEARN_MORE = 0;
    public static int R_APP_HELP_URL = 0; 
    public static int R_APP_POCKET_CHANGE_ID = 0;
    public static int R_APP_FACEBOOK_ID = 0;
    
	// Asset directories and raw asset extensions
	static final String[]	s_asset_dir_names = { "music", "sounds", };
	/**
	 * Asset lookups accept only paths containing one of the directory names above, and raw lookups
	 * only paths containing one of these extensions.
	 */
	static final String[] s_raw_asset_extensions = {"mp4"}; 
	/**
	 * Static caches shared by every instance. The asset map holds each listed asset directory's
	 * file names; the raw set holds names found as raw resources. Only found raw names are cached,
	 * so a missing raw file is looked up again each time.
	 */
	static Map<String, List<String>> s_asset_content_map = new HashMap<String, List<String>>();
	static Set<String> s_raw_asset_content_map = new HashSet<String>();
	
    /**
     * Request code used by the one-argument makeSurePermissionIsGranted.
     */
    static final private int PERMISSION_REQUEST_CODE = 13927;    
	    
    protected GLSurfaceView m_glSurfaceView = null;
    protected AudioPoolThread m_audioPool = null;
	protected GameRenderer m_renderer = null;
    private GameDataManager m_gameDataManager = null;
    private SensorManager m_sensorManager = null;
    private AudioManager m_audioManager = null;
    private ConnectivityManager m_connectivityManager = null;
    private ScreenReceiver m_screenReceiver = null;
    
    // System language change receiver
    BroadcastReceiver m_sysLanguageReceiver = null;
    
	/**
	 * Paces the GL view unless RuntimeConfiguration.BUILD_TYPE_AMAZON is set, in which case it
	 * stays null and onPause and onResume switch GLSurfaceView render modes instead.
	 */
	private ChoreographerThread m_choreographer_thread = null;

    private TinyFileDownloadManager m_file_download_manager = null;
    private Sensor m_accelerometer = null;
    private Sensor m_magnetic = null;
    /**
     * Filled in onAttachedToWindow on Android P and later; getDisplayCutoutSafeInsets returns
     * zeros while it is null.
     */
    DisplayCutout m_displayCutout = null;
    Point m_viewLocationOnScreen = new Point();
    /**
     * Refreshed from native once a second by the timer started in onAfterInit. Both
     * onSensorChanged and drawFrame read it to decide whether to store and forward accelerometer
     * values.
     */
    private boolean m_accelerometer_sensor_data_needed = false;
    private Timer m_accelerometer_sensor_data_needed_update_timer = new Timer();
    
    /**
     * Last accelerometer reading, kept for postAccelerometerSensorData. drawFrame sends it once
     * per frame rather than once per sensor event.
     */
    private final float[] m_accelerometer_sensor_data = new float[3];
    
    private String m_gameDataPath = null;
    private String m_gameWriteablePath = null;
    private String m_gameExternalStorageDataPath = null;
    private String m_gameAPKPath = null;
    protected StorageHelper m_storage_helper = null;
    
    protected boolean m_isReady = false;
    /**
     * Stays "0" if the package lookup in onCreate fails; it is passed to GameDataManager in
     * performHeavyInit.
     */
    private String versionCode = "0";
    /**
     * Volatile because the asset loader thread sets it and the GL thread reads and clears it in
     * drawFrame, which then runs the one-time GL initialization.
     */
    private volatile boolean m_isReady2Init = false;              
    private boolean m_isScreenOn = true;    
    
    /**
     * True when native reports asset files that have not been copied yet. It decides both the
     * free-space check and whether the progress bar is shown.
     */
    private boolean m_dataNeedsToBeExtracted = false;
    
    private FontRenderer m_fontRenderer = null;
        
	/// Analytics support.
    private AppEventsLogger m_facebook_logger = null;
    /**
     * Each analytics client stays null until initAnalytics runs, and every logging method checks
     * for null, so events logged earlier are dropped. m_appsflyer stays null when the
     * appsflyer_dev_id string resource is absent.
     */
    private FirebaseAnalytics m_firebase_analytics = null;
	private AppsFlyerLib m_appsflyer = null;
	/**
	 * Created with the looper of the thread that constructs the activity, the UI thread;
	 * forceFullScreen uses it to run task_ForceFullscreen after a delay.
	 */
	private Handler m_forceFullScreenHandler = new Handler();
	/**
	 * Re-applies the fullscreen window flags and asks the GL view to lay itself out again, so its
	 * surface follows the new window size.
	 */
	private Runnable task_ForceFullscreen = new Runnable()
	{
		public void run()
		{
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	        m_glSurfaceView.requestLayout();
		}
	};

    // Consts
    protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
    protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /// Data
    private float[] m_rotation_matrix = new float[9];
    /**
     * Outputs of getRotationMatrix and getOrientation, reused for every sensor event. The
     * orientation array holds azimuth, pitch and roll in radians.
     */
    private float[] m_orientation = new float[3];    
    
    // Scoreloop support:
    private ProgressDialog m_uploadScoreProgressDialog = null;	
    /**
     * submitScore sends through this handler and does nothing while it is null.
     */
    private Handler m_ScoreSubmitHandler = null;
    private boolean m_scoreloopActivityDisplayed = false;
    /**
     * Score state, set by initScore and read by submitScore and the getters below.
     */
    private int m_gameMode = 0;
    private String m_gameModeName = "";
    private int m_gameResult = 0;
    private float m_gameMinorResult = 0.0f;
    
    protected Map<String, String> m_leaderboard_ids = new HashMap<String, String>();
    protected Map<String, String> m_achievement_ids = new HashMap<String, String>();
    private int m_adViewVisible = View.GONE;
    protected boolean m_isInAppPurchasesSupported = false;
    
    // Web view support.
    protected WebView m_webView                  = null;    
    protected WebViewClient m_webViewClient      = null;
    
    // Variables for splash screen handling.
    RelativeLayout m_splashRelativeLayout = null;
    
    /// Code to calculate hash string of the given string value.
	protected static String getMD5(String value)
	{
		// Feeds the UTF-8 bytes through MD5 in 8 KB chunks and returns 32 lowercase hex digits. If
		// the encoding or the algorithm is unavailable, or the read fails, it returns an empty
		// string instead of throwing.
		InputStream bais = null;
		
		try {
			bais = new ByteArrayInputStream(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new String();
		}

		MessageDigest md;
		
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return new String();
		}
		
		byte[] buf = new byte[8192];
        int l;
        
        try
        {
	        // read returns -1 once the in-memory stream is exhausted, which ends the loop.
	        while ( (l = bais.read(buf)) > 0)
	            md.update(buf, 0, l);
        }
        catch (IOException e)
        {
        	return new String();
        }

        return toHex(md.digest());
    }

	static private String toHex(byte[] bytes)
	{
	    // Each byte becomes two characters, high nibble first: byte -1 is masked to 0xff and gives
	    // "ff", and byte 0x0a gives "0a". The mask is needed because the enhanced loop widens each
	    // byte to int with its sign, and -1 >> 4 would be a negative index.
	    StringBuilder sb = new StringBuilder(bytes.length * 2);
	    for(int b : bytes)
	    {
	        b &= 0xff;
	        sb.append("0123456789abcdef".charAt(b>>4));
	        sb.append("0123456789abcdef".charAt(b&15));
	    }
	    
	    return sb.toString();
	}

    ////////////////////////////////////////////////////////////////////
    // Functions to maintain Pearls. ///////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    
    public void loadPearlsFromServer()
    {
    }
    
    public void savePearlsToServer(int pearls)
    {
    }
    
    private native void nativeOnPearlsLoadedSuccessfully(int pearls);
    private native void nativeOnPearlsSavedSuccessfully(int pearls);
    private native void nativeOnFailedToSavePearlsToServer();

    // Scoreloop control constants.
    private final int USERSCORE = 0;
    /**
     * score_type values for showScore.
     */
    private final int LEADERBOARD = 1;
    private final int PROFILEBOARD = 2;
    private final int FRIENDSBOARD = 3;
    
    public void submitScoreJNIProxy()
    {
    	submitScore();
    }
    
    // Show on screen server's leaderboards.
    public void showLeaderboards()
    {
    	// Shows the leaderboard for world 0; showScore returns at once when there is no internet.
    	showScore(LEADERBOARD, 0);
    }

    protected final PointF screenResolutionChangeAspect()
    {
    	return m_screen_resolution_change_aspect;
    }
    
    float getDeviceOSVersionNumber()
    {
    	// Maps the running SDK level to a release number through the table below.
    	return convertSDKVersionToOSVersionNumber(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Immutable table from API level to release number, built with Map.ofEntries.
     */
    private final static Map<Integer, Float> s_sdk_version_to_os_version_map = Map.ofEntries(
            entry(1, 1.0f), entry(2, 1.1f), entry(3, 1.5f),
            entry(4, 1.6f), entry(5, 2.0f), entry(6, 2.01f),
            entry(7, 2.1f), entry(8, 2.2f), entry(9, 2.3f),
            entry(10, 2.33f), entry(11, 3.0f), entry(12, 3.1f),
            entry(13, 3.2f), entry(14, 4.0f), entry(15, 4.03f),
            entry(16, 4.1f), entry(17, 4.2f), entry(18, 4.3f),
            entry(19, 4.4f), entry(20, 4.41f), entry(21, 5.0f),
            entry(22, 5.1f), entry(23, 6.0f), entry(24, 7.0f),
            entry(25, 7.1f), entry(26, 8.0f), entry(27, 8.1f),
            entry(28, 9.0f), entry(29, 10.0f),entry(30,11.0f),
            entry(31,12.0f), entry(32,12.1f),entry(33,13.0f),
            entry(34,14.0f));
    
    float convertSDKVersionToOSVersionNumber(int sdk_version)
    {    	
    	// Known levels return their table value; level 34, for example, gives 14.0. An unknown
    	// level above the largest key, such as 35, returns POSITIVE_INFINITY, which compares
    	// greater than every listed value. Any other unknown level, such as 0 or a negative one,
    	// returns 1.0.
    	if (s_sdk_version_to_os_version_map.containsKey(sdk_version))
    	{
    		return s_sdk_version_to_os_version_map.get(sdk_version);
    	}
    	
    	// The largest key is found by scanning, because a map from Map.ofEntries has no defined
    	// iteration order.
    	int max_dictionary_sdk_version = 1;

    	for (final Integer dictionary_sdk_version : s_sdk_version_to_os_version_map.keySet())
    	{
    		if (dictionary_sdk_version > max_dictionary_sdk_version)
    		{
    			max_dictionary_sdk_version = dictionary_sdk_version;
    		}
    	}
    	
		return (sdk_version > max_dictionary_sdk_version) ? Float.POSITIVE_INFINITY : 1.0f;
    }
    
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params)
    {            	
    	super.onWindowAttributesChanged(params);
    	  	    	    	
    	// Every attribute change reschedules the fullscreen task 100 ms later. It only has an
    	// effect when a subclass makes needToForceFullscreen return true.
    	forceFullScreen(100);
    }
    
    private void forceFullScreen(int timeout)
    {
    	if (needToForceFullscreen())
		{
    		// Removing the pending task first debounces: a burst of attribute changes within the
    		// timeout leads to a single run of task_ForceFullscreen.
    		m_forceFullScreenHandler.removeCallbacks(task_ForceFullscreen);
			m_forceFullScreenHandler.postDelayed(task_ForceFullscreen, timeout);
		}
    }
    
	protected boolean needToForceFullscreen()
	{
		return false;
	}
	
	/**
	 * Re-applies the immersive flags to the decor view. It is called from onCreate, on regaining
	 * window focus and after the web view closes, since the system bars can reappear at those
	 * moments.
	 */
	public void ensureFullScreenWithImmersiveNavBar(boolean first_call_in_life)
	{
		hideSystemUI(getWindow().getDecorView());
	}
    
    private void hideSystemUI(View window_view_decor_view)
    {
        if (isHideSystemUIWorkingProperly())
        {
            // IMMERSIVE_STICKY hides both bars; a swipe reveals them briefly without clearing the
            // flags. The LAYOUT flags lay content out at full size, so it does not jump when the
            // bars appear.
            window_view_decor_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            											| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            											| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            											| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            											| View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
    
	private Point getDisplaySize()
	{
		Point size = new Point();
		
		// getRealSize reports the full panel, including the areas under the system bars, while
		// getSize leaves decorations out. isHideSystemUIWorkingProperly returns true, so the real
		// size is used.
		Display display = getWindowManager().getDefaultDisplay();				
		
    	if (isHideSystemUIWorkingProperly())
		{
			display.getRealSize(size);		
		}
		else
		{
	        display.getSize(size);
		}

		return size;
	}
    
    private boolean isHideSystemUIWorkingProperly()
    {
    	return true;
    }

    /**
     * nativeInit runs on the UI thread from onStart. nativeInitGL, nativeDrawFrame, nativeYield
     * and nativeAccelerated run inside drawFrame on the GL thread, while the pause, resume, stop,
     * touch and orientation calls are queued onto the GL thread. nativeContextMenu and
     * nativeOnGameActivityDestroy are called directly on the UI thread.
     */
    private native void nativeInit(AssetManager asset_manager, String game_data_path, String game_writeable_path, String game_external_storage_path, String tmp_path, int display_max_dimension, boolean is_instant);
    private native void nativeInitGL(int width, int height);
    private native void nativeDrawFrame();
    private native void nativePause(boolean is_screen_on);
    private native void nativeYield();
    private native void nativeResume();
    private native void nativeSleep(long timeUntilActivation, boolean restart_audio_engine);
    private native void nativeStop();
    private native void nativeAccelerated(float accelX, float accelY, float accelZ);
    private native void nativeContextMenu();
    private native boolean nativeMenuBack();
    private native void nativeOrientationChanged(float yaw, float pitch, float roll);
    protected native void nativeSendEvent(int action, int id, float x, float y);
    private native void nativeOnGameActivityDestroy();
    private native void nativeOnPurchaseStateChanged(String sku, int purchase_state);
    private native void nativeOnLowMemory();
    private native void nativeOnRequestPermissionsResult(int request_code, String permission_name, boolean wasAutogranted);
    private native void nativeOnSystemLanguageSelected(String new_language_tag);
    private native int nativeGetAssetsFileNumber();
    private native int nativeGetAssetsUnpackedSize();
    // Signals native to update dynamically sized elements with given width & height.
    public native void nativeOnSizeChanged(int width, int height);
    
    ////////////////////////////////////////////////////////////////////
    // Pearls support //////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////

    public void showPocketChangeShopView()
    {
    	// Logs an analytics event on the UI thread.
    	runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				logAnalyticsEvent("showPocketChangeShopView");
			}

    	});
    }

	public String getDeviceInfo(final int attr_index)
	{
		// Build.HOST is the default and is returned for any index outside 0 to 4. AI_DEVICE_ID can
		// return null when the secure id is missing.
		String attr_value = android.os.Build.HOST;
		
		switch (attr_index)
		{
			case AI_DEVICE_NAME:
				attr_value = android.os.Build.DEVICE;
				break;
				
			case AI_MODEL_NAME:
				attr_value = android.os.Build.MODEL;
				break;
				
			case AI_DEVICE_ID:
				attr_value = getAndroidID();
				break;
				
			case AI_OS_VERSION:
				attr_value = android.os.Build.VERSION.RELEASE;
				break;
				
			case AI_SDK_VERSION:
				attr_value =  String.valueOf(android.os.Build.VERSION.SDK_INT);
				break;
				
			default:
				break;
		}

		return attr_value;
	}

	public final String getAndroidID()
	{
		// Prefixes the secure id with "android_"; returns null when the setting is absent.
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (android_id == null)
		{
			return null;
		}

		return "android_" + android_id;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Start time that onStart turns into before_on_start_time.
    	before_on_create_time = System.currentTimeMillis();
    	
    	UncaughtExceptionHelper.register(this);
        
        super.onCreate(savedInstanceState);

        // Keep screen on!
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ensureFullScreenWithImmersiveNavBar(true);
        
        try
        {
	        // versionCode is the manifest's integer version, kept as a string. It is read here,
	        // before performHeavyInit hands it to GameDataManager.
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        versionCode = Integer.toString(pInfo.versionCode);
        }
        catch (Exception e)
        {
        }
        
        recalculateScreenResolutionChangeAspect();
                
        m_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Focus starts as not granted and is requested only when no other music is playing, so
        // launching the game does not cut off music already running. requestAudioFocus then sets
        // the flag from the result.
        musicFocusGained = false;
		if (!m_audioManager.isMusicActive())
		{
			//Request audio focus for playback
			requestAudioFocus();
		}
	
        // Sensors are only looked up here. Listeners are registered in onResume and removed in
        // onPause and onStop, and getDefaultSensor returns null on devices lacking a sensor.
        m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        m_magnetic = m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        
        // The receiver is built around this activity as its IScreenOffReaction and listens for
        // SCREEN_OFF only; screen-on is recorded by onResume instead. onPause unregisters it and
        // onResume registers it again.
        m_screenReceiver = new ScreenReceiver(this);
        IntentFilter screen_off_intent_filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(m_screenReceiver, screen_off_intent_filter);
        
        // Registering system language change receiver...
        m_sysLanguageReceiver = new BroadcastReceiver() {

        	@Override
        	public void onReceive(Context context, Intent intent)
        	{
        		// The language tag is read on the UI thread, where the broadcast arrives, then
        		// sent to native on the GL thread after the 100 ms delay of
        		// runOnGlThreadUICritical.
        		final String new_language_tag = getCurrentLanguageTagStr();
        		
        		runOnGlThreadUICritical(new Runnable() {
        			
        			@Override
        			public void run()
        			{
        				nativeOnSystemLanguageSelected(new_language_tag);
        			}
        		});
        	}

        };
        
        registerReceiver(m_sysLanguageReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        
        m_connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // Init ogl view.
        m_renderer = createGameRenderer();
        // The view is built on the application context. setPreserveEGLContextOnPause asks
        // GLSurfaceView to keep the GL context, and with it textures and buffers, across pauses
        // where the device allows it.
        m_glSurfaceView = new GLSurfaceView(getApplication());
        m_glSurfaceView.setRenderer(m_renderer);
        m_glSurfaceView.setPreserveEGLContextOnPause(true);
        
        // Each layout change sets the surface buffer to the view size times the aspect factor, so
        // GL renders at reduced resolution and the system scales the result up. For example, a
        // 1080 x 2340 view with factor 0.667 gets a 720 x 1560 buffer. The int cast truncates
        // fractions.
        m_glSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
			    if (v != null)
			    {					
					PointF aspect = screenResolutionChangeAspect();
					GLSurfaceView glSurfaceView = (GLSurfaceView)v;
			    			    	
					float width = (right - left) * aspect.x;
					float height = (bottom - top) * aspect.y;
					
					glSurfaceView.getHolder().setFixedSize((int)width, (int)height);
			    }
			}
		});
        
        // With RuntimeConfiguration.BUILD_TYPE_AMAZON false, a ChoreographerThread drives the
        // view. Otherwise m_choreographer_thread stays null and the render-mode branches in
        // onPause and onResume apply.
        if (!RuntimeConfiguration.BUILD_TYPE_AMAZON)
        {
			m_choreographer_thread = new ChoreographerThread(m_glSurfaceView);
			m_choreographer_thread.start();
        }
        
        // The GL view is the content; the splash layout added below with addContentView covers it
        // until hideSplashScreen runs.
        setContentView(m_glSurfaceView);
            
        ////////////////////////////////////////////////////////////////////
        // Splash screen initialization. ///////////////////////////////////
        ////////////////////////////////////////////////////////////////////

		m_splashRelativeLayout = new RelativeLayout(this);
        
		ImageView spash_screen_image_view = new ImageView(this);
		
		m_splashRelativeLayout.setBackgroundColor(Color.BLACK);
		
		// Looks up "splash" in mipmap first, then "default_2x" in drawable. getIdentifier returns
		// 0 for a missing resource, and if both are missing only the black background shows.
		int splash_image = getResources().getIdentifier("splash", "mipmap", getPackageName());
		if (splash_image != 0)
		{
			spash_screen_image_view.setImageResource(splash_image);					
		}
		else
		{
			int temp_splash_image = getResources().getIdentifier("default_2x", "drawable", getPackageName());
	        if (temp_splash_image != 0) {
	            spash_screen_image_view.setImageResource(temp_splash_image);
	        }
		}
         
		RelativeLayout.LayoutParams splash_layout_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,   
                RelativeLayout.LayoutParams.WRAP_CONTENT);  
        
		splash_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		m_splashRelativeLayout.addView(spash_screen_image_view, splash_layout_params);
		
        addContentView(m_splashRelativeLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));  
		
        // Create my font renderer only once.
        m_fontRenderer = new FontRenderer();
        
    	// Setup storage helper to check if it can and how save files. 

		m_storage_helper = new StorageHelper(this, nativeGetAssetsUnpackedSize());
		// The helper was given native's unpacked asset size just above. performHeavyInit later
		// asks it whether that much space is free at the chosen data path.
		m_gameExternalStorageDataPath = m_storage_helper.getPathOnExternalStorage();
		m_gameDataPath = m_storage_helper.getPathOnStorage();

        // The writable path is the app's private files directory; the APK path is the package's
        // resource file.
        m_gameWriteablePath = getBaseContext().getFilesDir().getPath();
        m_gameAPKPath = getBaseContext().getPackageResourcePath();
        
        // Create download manager before init!
        m_file_download_manager = new TinyFileDownloadManager(this);
        
        final GameActivityBaseCore game_activity = this;

        // Do heavy tasks in separate thread!        
        (new Thread(new Runnable() {

        	@Override
        	public void run()
        	{
        		// Heavy init must wait until the activity has resumed. This thread blocks until
        		// onPostResume signals, then runs performHeavyInit on the UI thread, because that
        		// method creates views.
        		game_activity.m_can_start_heavy_init.doWait();
        		
        		runOnUiThread(new Runnable() {

        			@Override
        			public void run()
        			{
                        game_activity.performHeavyInit(m_storage_helper);
        			}

        		});
        	}

        })).start();
    }
    
    @NonNull
    protected GameRenderer createGameRenderer()
    {
    	// Subclasses may override this to supply another renderer; @NonNull marks that null is not
    	// allowed.
    	return new GameRenderer(this, this);
    }

    // Creates the web view and starts polling whether native needs accelerometer data.
    public void onAfterInit()
    {
    	final Activity activity = this;

    	runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
		    	// Any failure while creating the web view leaves m_webView null. All the web view
		    	// methods here treat null as no web view.
		    	if (!inner_disable_web_view())
		    	{
		          	try
		              {
		        		m_webView = new WebView(activity);
		        		m_webView.setId(View.NO_ID);
		        		// JavaScript, DOM storage, file and content access are enabled, and media
		        		// may play without a gesture. The view starts hidden and covers the whole
		        		// screen once shown.
		        		m_webView.getSettings().setJavaScriptEnabled(true);
		        		m_webView.getSettings().setDomStorageEnabled(true);
		        		m_webView.getSettings().setAllowContentAccess(true);
		        		m_webView.getSettings().setAllowFileAccess(true);
		        		m_webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		        		
		            	m_webViewClient = createWebClient();
		            	m_webView.setWebViewClient(m_webViewClient);
		            	m_webView.setVisibility(View.GONE);	
		            	
		            	addContentView(m_webView, new ViewGroup.LayoutParams(
		                        ViewGroup.LayoutParams.MATCH_PARENT,
		                        ViewGroup.LayoutParams.MATCH_PARENT));
		              }
		              catch (Throwable t)
		              {
		            	  m_webView = null;	// Make it null if error occurred.
		              }
		    	}
		    	
		    	// Polls native once a second, starting at once, on the Timer's own thread. The
		    	// result drives accelerometer handling in onSensorChanged and drawFrame.
		    	m_accelerometer_sensor_data_needed_update_timer.scheduleAtFixedRate(new TimerTask () {

					@Override
					public void run()
					{
						m_accelerometer_sensor_data_needed = needAccelerometerSensorData();
					}

				}, 0L, 1000);
			}

    	});
    }
  
    protected BaseWebViewClient createWebClient()
    {
    	return new BaseWebViewClient(this); 
    }	
    
    private void performHeavyInit(final StorageHelper storage_helper)
    {
    	// Guard so heavy init runs once per ready cycle; onDestroy clears it along with the ready
    	// flags.
    	if (m_heavy_init_performed)
    		return ;
    	
    	m_heavy_init_performed = true;
  
    	m_gameDataManager = new GameDataManager(this, versionCode, getAssets());
    	
    	// Extraction is needed only when native lists at least one asset file and the data manager
    	// finds the assets not yet copied to m_gameDataPath.
    	m_dataNeedsToBeExtracted = (nativeGetAssetsFileNumber() > 0) && !m_gameDataManager.assetsAlreadyCopied(m_gameDataPath);
    
    	if (m_dataNeedsToBeExtracted)
    	{
    		// Be sure that we have enough available space to put new files. 
    		
    		boolean has_unsufficient_available_space = !storage_helper.isNecessarySpaceAvailable();
 
    		// With too little space, the error dialog ends the activity. Neither the loader thread
    		// nor GL init starts, so the game never becomes ready.
    		if (has_unsufficient_available_space)
    		{
    			// Show alert dialog that will explain everything and kill application on press ok.

    			exitWithNotEnoughAvailableSpaceError(storage_helper);
    			
    			return ;
    		}
    	}
    	
    	// Setup loading screen:
    	if (m_dataNeedsToBeExtracted)
    	{
            // The progress bar sits at the bottom of the splash layout, 60 px from each side and
            // 14 px tall, so it disappears with the splash; onFileExtracted advances it.
            m_progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            RelativeLayout.LayoutParams progress_bar_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,   
                    RelativeLayout.LayoutParams.WRAP_CONTENT);  
                
            progress_bar_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progress_bar_params.leftMargin = 60;
            progress_bar_params.rightMargin = 60;
            progress_bar_params.bottomMargin = 10;
        
            progress_bar_params.height = 14;
        
            m_splashRelativeLayout.addView(m_progressBar, progress_bar_params);

    		// Fill and frame share one rounded shape with radius 5 on every corner. The fill is
    		// wrapped in a ClipDrawable cut from the left by the progress level, and the frame is
    		// drawn as a 3 px stroke.
    		float roundness = 5;
    		ShapeDrawable progress_drawable = new ShapeDrawable(new RoundRectShape(new float []{ roundness, roundness, roundness, roundness, roundness, roundness, roundness, roundness }, null, null));
    		progress_drawable.getPaint().setColor(Color.parseColor("#D04E02"));   		
    		progress_drawable.getPaint().setStyle(Paint.Style.FILL);
    		
    		progress_drawable.getPaint().setStrokeWidth(3);
   	
            m_progressBar.setProgressDrawable(new ClipDrawable(progress_drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL));
            
            ShapeDrawable background_drawable = new ShapeDrawable(new RoundRectShape(new float []{ roundness, roundness, roundness, roundness, roundness, roundness, roundness, roundness }, null, null));
            background_drawable.getPaint().setColor(Color.parseColor("#D04E02"));   		
            background_drawable.getPaint().setStyle(Paint.Style.STROKE);
    		
            background_drawable.getPaint().setStrokeWidth(3);

    		m_progressBar.setBackgroundDrawable(background_drawable);
    	}

        // Copy assets and load audio off the UI thread; drawFrame() initializes GL once this is done.
        (new Thread(new Runnable()
        {
			public void run() 
			{			                				
				// The copy check repeats here because this thread starts whether or not extraction
				// was needed. Sounds and music then load off the UI thread. Setting m_isReady2Init
				// last lets drawFrame begin GL init only after all of this has finished.
				if (!m_gameDataManager.assetsAlreadyCopied(m_gameDataPath))
		        {
					m_gameDataManager.copyAssetsToInternalStorage(m_gameDataPath, getString(R_APP_DATA_PATH));
		        }
				
				fillSoundsMap();
				preloadAllMusic();
				
				m_isReady2Init = true;
			}
        })).start();
    }
    
	private void exitWithNotEnoughAvailableSpaceError(StorageHelper storage_helper)
	{
		// Builds a message naming the target storage and the required and available megabytes.
		// When the storage type of the data path is unknown, it lists free space on both external
		// and internal storage instead.
		logAnalyticsEvent("UNPACKING ERROR: Not enough space");
		
		AvailableSpaceChecker.StorageType storage_type = storage_helper.getStorageTypeByPath(m_gameDataPath);
		String target_location = "-";
		
		if (storage_type != null)
		{
			target_location = 	(storage_type.equals(AvailableSpaceChecker.StorageType.External)) ? 
								"SD Card" : "Phone Internal Storage";
		}	
		
    	String full_info = (storage_type != null) ? AvailableSpaceChecker.getAvailableSpaceInMB(storage_type) + " MB" : "\n - SD Card:  \t" + AvailableSpaceChecker.getAvailableSpaceInMB(AvailableSpaceChecker.StorageType.External) + " MB" 
   				    												 + "\n - internal: \t" + AvailableSpaceChecker.getAvailableSpaceInMB(AvailableSpaceChecker.StorageType.Internal) + " MB";

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("NOT ENOUGH SPACE");
		
		String message = "";
		
		if (storage_type != null)
		{
			message = "Target:    \t" + target_location + "\n";
		}
		
		message += "Required:  \t" + AvailableSpaceChecker.Bytes2MB(storage_helper.getNecessarySpace()) + " MB" + "\n"
			+ "Available: \t" + full_info;
			
		alertDialog.setMessage(message);	
		
		// The only button finishes the activity. The dialog cannot be dismissed by back or an
		// outside touch, so the user can only quit.
		alertDialog.setButton("Quit", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		    GameActivityBaseCore.this.finish();
		}});
		
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
	    alertDialog.show();		
    }
  
	protected void onSplashHidden() 
    {
    }
    
    public void setBannerVisible(final boolean isVisible)
    {
    	
    }
    
    public boolean isInternetAvailable()
    {
		// Reports no connection until onCreate has fetched the manager.
		if (m_connectivityManager == null)
		{
			return false;
		}
		
		// From M on, this needs an active network with the VALIDATED capability, meaning the
		// system has confirmed internet access on it. Older versions accept any network that is
		// connected or connecting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
		    final Network networkInfo = m_connectivityManager.getActiveNetwork();
		    
		    if (networkInfo == null)
		    {
		    	return false;
		    }	    
		    
		    NetworkCapabilities networkCapabilities = m_connectivityManager.getNetworkCapabilities(networkInfo);
		    if (networkCapabilities == null || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
			{
				return false;
			}	
		}
		else
		{
	        NetworkInfo activeNetworkInfo = m_connectivityManager.getActiveNetworkInfo();
	        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) 
			{
				return false;
			}					
		}
		
		return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
        	// Root window insets exist only once the view is attached, which is why the cutout is
        	// read here and not in onCreate.
        	m_displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    @Override
    protected void onStart()
    {
		// Milliseconds from the start of onCreate to onStart.
		before_on_start_time = System.currentTimeMillis() - before_on_create_time;
		
        super.onStart();
        
    	WindowManager window_manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = window_manager.getDefaultDisplay();
        
    	// Passes the larger of width and height, so a 1080 x 2340 display gives 2340. nativeInit
    	// runs on every onStart, with an empty temp path, so it runs again after each stop and
    	// restart.
    	int display_max_dimension = display.getWidth();
    	if (display.getHeight() > display.getWidth()) display_max_dimension = display.getHeight();
        
        nativeInit(  	getAssets(),
        				m_gameDataPath,
        				m_gameWriteablePath,
        				m_gameExternalStorageDataPath,
        				"",
        				display_max_dimension,
        				InstantApps.isInstantApp(GameActivityBaseCore.this));
    }
    
    protected native boolean nativeJavaBannerAdsEnabled();
    
    public native boolean nativeIsSoundEnabled();
    public native boolean nativeIsMusicEnabled();
    
    protected native boolean nativeAdsEnabled();
    protected native boolean nativeIsFree();
    
    // Returns true If GUI menu should display exit button.
    protected native boolean nativeIsExitButtonEnabled();
    protected native boolean nativeShouldShowBannerCurrently();
    protected native String[] nativeGetInAppProductsSKUs();
    protected native String[] nativeGetInAppSubscriptionsSKUs();
    protected native boolean nativeIsInAppProductConsumable(String sku);
    // Returns true If current user achieved some result.
    protected native boolean nativeIsUserPlaying();
    
    // Returns string with game config value or default param
    public native String nativeGetGameConfigValueAsString(String param_name, String default_param_value);
    
    // Returns true if attribution SDKs are enabled
    public native boolean nativeIsAttributionEnabled();
    
    // Returns true if current event name should be tracked by attribution SDKs as well
    public native boolean nativeIsAttributionEventName(String event_name);
    
    protected native String[] nativeGetRegisteredNotificationTypes();
    
    public native void nativeLogAnalyticsAdRevenueEvent(String ad_platform, String ad_source, String ad_format, String ad_unit_name, String currency, double value);
    public native boolean needAccelerometerSensorData();
    
    public native boolean nativeShouldMuteAds();
    
    protected native void nativeShowPermissionRequestExplanation(String permission_name, int request_code);
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // drawFrame reads this static flag to yield frames while the activity is in the
        // background.
        appInFront = false;

        if (m_file_download_manager != null)
        {
        	m_file_download_manager.onPause();
        }
        
        if (m_webView != null)
        {
        	m_webView.onPause();
        }
        
        if (m_sensorManager != null)
        {
            // Sensor and screen-off listeners are removed while paused and re-added in onResume.
            m_sensorManager.unregisterListener(this, m_accelerometer);
            m_sensorManager.unregisterListener(this, m_magnetic);
            m_sensorManager.unregisterListener(this);
        }
        
        if (m_screenReceiver != null)
        {
        	unregisterReceiver(m_screenReceiver);
        }
        
        if (isReady())
        {
            // When a subclass allows rendering while paused, the game keeps running: nativePause
            // is not queued, and the flag makes the next onResume skip nativeResume.
            if (inner_allow_rendering_on_pause())
            {
                m_skipNativeResumeExecution = true;
                return;
            }

        	// The pause goes to native on the GL thread with the current screen state, then frame
        	// delivery is stopped.
        	m_glSurfaceView.queueEvent( 
        		new Runnable()
			    {
			    	public void run()
			    	{
			    		nativePause(m_isScreenOn);
			    	}
			    }
			);
        	
    		if (!RuntimeConfiguration.BUILD_TYPE_AMAZON)
    		{
    			ChoreographerThread choreographer = m_choreographer_thread;

    	        if (choreographer != null)
    	        {
    	        	choreographer.pauseRendering();
    	        }
    		}
    		else
    		{
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						// In this branch, switching to RENDERMODE_WHEN_DIRTY stops continuous
						// frames; onResume switches back to RENDERMODE_CONTINUOUSLY.
						if (m_glSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_WHEN_DIRTY)
						{
							m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
							m_glSurfaceView.setWillNotDraw(true);
						}
					}

				});

    		}
        }		
    }

    @Override
    public boolean onKeyDown(int key_code, KeyEvent event)
    {
    	if (isReady())
    	{
    		if (key_code == KeyEvent.KEYCODE_MENU)
    		{
    			// The menu key opens the native context menu, called on the UI thread.
    			nativeContextMenu();
    		}
    		else if (key_code == KeyEvent.KEYCODE_BACK)
    		{
    			// Asks native on the GL thread whether it handled back, waiting at most 100 ms.
    			Callable<Boolean> back_task = new Callable<Boolean>()
    			{
    				boolean m_is_back_processed = false;

    				@Override
    				public Boolean call()
    				{
    					Runnable back_runnable = new Runnable()
    					{
    						@Override
    						public void run()
    						{
    							try
    							{
    								m_is_back_processed = nativeMenuBack();
    							}
    							catch (Throwable t)
    							{
    								m_is_back_processed = false;
    							}

    							synchronized (this)
    							{
    								notify();
    							}
    						}
    					};

    					// The UI side holds the runnable's monitor while queueing and waiting, and
    					// the GL side notifies on that same monitor, since this inside the
    					// runnable is the runnable, after storing native's answer. wait(100)
    					// returns after at most 100 ms with whatever value the field holds then.
    					synchronized (back_runnable)
    					{
    						runOnGlSurface(back_runnable);
    						try
    						{
    							back_runnable.wait(100);
    						}
    						catch (InterruptedException e)
    						{
    						}
    					}

    					return m_is_back_processed;
    				}
    			};

    			// True means native consumed the back key and the event stops here. False passes
    			// the key to the default handling.
    			if ((new BlockingUIThreadTask<Boolean>(this, Boolean.FALSE, back_task, 100)).execute())
    			{
    				return true;
    			}
    		}
    	}

    	return super.onKeyDown(key_code, event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
    	// Touches are consumed but dropped until the game is ready.
    	if (!isReady()) return true;

    	final int action = event.getActionMasked();
		final PointF aspect = screenResolutionChangeAspect();

    	int[] pos = new int[2];
    	getWindow().getDecorView().getLocationOnScreen(pos);
		
		// ACTION_MOVE batches every active pointer into one event, so all of them are sent. Other
		// actions, such as down, up and pointer down or up, concern only the pointer at
		// getActionIndex.
		final boolean is_multitouch_event = (action == MotionEvent.ACTION_MOVE);

    	if (is_multitouch_event) 
    	{
    		// Lock to avoid differed handling of multiple motion events. 
    		synchronized(this)
    		{
    			// The event is copied with MotionEvent.obtain because the system recycles the
    			// original after onTouchEvent returns, before the GL thread reads it.
    			final MotionEvent copiedEvent = MotionEvent.obtain(event);

    			runOnGlSurface(new Runnable()
    			{
					@Override
					public void run()
					{
	    				int pointer_count = copiedEvent.getPointerCount();

	    				for (int i = 0; i < pointer_count; ++i)
		    			{
	    					try
	    					{
			    				// Coordinates are scaled to rendering pixels to match the reduced
			    				// GL buffer: with factor 0.667, a touch at x 540 becomes 360.
			    				float x = copiedEvent.getX(i) * aspect.x;
			    			    float y = copiedEvent.getY(i) * aspect.y;
			    			    
			    				int id = copiedEvent.getPointerId(i);
			    				nativeSendEvent(action, id, x, y);
	    					}
	    					catch (Throwable t)
	    					{
	    						t.getLocalizedMessage();
	    					}
		    			}
	    				
	    			}}
    			);
    		}
    	}
    	else
    	{
    		// Single event generated by touch panel.
    		try
    		{
    			// Values are read now, on the UI thread, and captured as finals, so this branch
    			// needs no copy of the event.
    			final int index = event.getActionIndex();

    			final float x = event.getX(index) * aspect.x;
    			final float y = event.getY(index) * aspect.y;
    			final int id = event.getPointerId(index);

    			runOnGlSurface(new Runnable()
    			{
					@Override
					public void run()
					{
		    			try
		    			{
							nativeSendEvent(action, id, x, y);
		    			}
		    			catch(Throwable t)
		    			{
		    				t.getLocalizedMessage();
		    			}
					}
    			});
    		}
    		catch (Exception ex)
    		{
    			ex.getLocalizedMessage();
    		}
    	}

    	return true;
    }

    @Override
    protected void onPostResume()
    {
    	super.onPostResume();
    	
        if (!isReady())
        {
        	// Signals on every resume before the game is ready. WaitNotify keeps the signal even
        	// if nobody waits yet, and performHeavyInit's guard ignores repeated runs.
        	this.m_can_start_heavy_init.doNotify();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
       
        // Set first, so drawFrame stops yielding as soon as frames arrive again.
        appInFront = true;
      
        if (m_glSurfaceView != null)
        {
        	m_glSurfaceView.setActivated(true);
        }
        
        if (m_file_download_manager != null)
        {
        	m_file_download_manager.onResume();
        }
        
        if (m_webView != null)
        {
        	m_webView.onResume();
        }
               
        m_scoreloopActivityDisplayed = false;
        
       	// The screen counts as on after any resume, which undoes onScreenOff.
       	setScreenOnState(true);

        if (m_sensorManager != null)
        {
        	m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
			m_sensorManager.registerListener(this, m_magnetic, SensorManager.SENSOR_DELAY_GAME);
        }
              
        if (m_screenReceiver != null)
        {
        	IntentFilter screen_off_intent_filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(m_screenReceiver, screen_off_intent_filter);	
        }
        
        if (isReady())
        {
        	// Native resume is queued only when onPause queued the matching nativePause. Otherwise
        	// the skip flag is just cleared for the next cycle.
        	if (!m_skipNativeResumeExecution)
        	{
        		m_glSurfaceView.queueEvent(
        			new Runnable()
    			    {
    			    	public void run()
    			    	{
    			    		nativeResume();
    			    	}
    			    }
    			);

        		if (!RuntimeConfiguration.BUILD_TYPE_AMAZON)
        		{
        			ChoreographerThread choreographer = m_choreographer_thread;

        	        if (choreographer != null)
        	        {
        	        	choreographer.resumeRendering();
        	        }
        		}
        		else
        		{
    				runOnUiThread(new Runnable() {

    					@Override
    					public void run()
    					{
    						if (m_glSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY)
    						{
    							m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    							m_glSurfaceView.setWillNotDraw(false);
    						}
    					}

    				});
        		}
        	}
        	else
        	{
        		m_skipNativeResumeExecution = false;
        	}
        }
        
        // Returning to the app cancels pending and shown notifications of every type native
        // registers.
        cancelAllScheduledNotifications();        
    }

    @Override
    protected void onStop()
    {    
    	super.onStop();
    	
    	if (m_sensorManager != null)
    	{
        	m_sensorManager.unregisterListener(this, m_accelerometer);
			m_sensorManager.unregisterListener(this, m_magnetic);
			m_sensorManager.unregisterListener(this);
    	}
    	    	
    	// nativeStop is queued on the GL thread after the sensors are released.
    	m_glSurfaceView.queueEvent( 
    		new Runnable()
		    {
		    	public void run()
		    	{
		    		nativeStop();
		    	}
		    }
		);
    }
    
    public void openNotificationSettings()
    {
		// The extras give the package and uid under the older app_package and app_uid keys and
		// also under the platform's app-package extra key.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra("app_package", this.getPackageName());
		intent.putExtra("app_uid", this.getApplicationInfo().uid);
		intent.putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName());
		this.startActivity(intent);
    }
    
    public String getVersionCode()
    {
    	return versionCode;
    }
    
    @Override
    protected void onDestroy()
    {    	
    	// Teardown order: audio stops first, the web view is detached and destroyed, input to the
    	// GL view is cancelled and disabled, native is told, and finally the process is killed.
    	stopAudioProcessing();
    	
    	try
        {
        	if (m_webView != null)
        	{
        		ViewGroup parent_view = (ViewGroup) m_webView.getParent();
        		if (parent_view != null)
        		{
        			parent_view.removeView(m_webView);
        		}

            	m_webView.removeAllViews();        	
            	m_webView.destroy();       
            	
            	m_webView =	null;
        	}  
    	}
        catch (Throwable t)
        { 
        }
    	m_webView = null;
    	
    	m_audioPool = null;
    	
    	m_glSurfaceView.cancelPendingInputEvents();
    	m_glSurfaceView.setEnabled(false);
    	
    	// Called directly on the UI thread rather than queued, so it runs before the process ends
    	// below.
    	nativeOnGameActivityDestroy();
    		    	
        super.onDestroy();
        
        // Explicitly calling of garbage collectors...
        System.gc();
        
        // Ready and init flags are reset before the process is killed.
        if (isReady())
        {
	        m_isReady = false;  
	        m_isReady2Init = false;
	        m_heavy_init_performed = false;
        }
          
        System.runFinalization();
        
        System.gc();
        
        android.os.Process.killProcess(android.os.Process.myPid());
    }
	
    @Override
    public void onScreenOff()
    {    	
		// After this, playBackgroundMusic refuses to start music until onResume marks the screen
		// on again; audio focus is given up and music stops.
		setScreenOnState(false);
		
		stopBackgroundMusic();
    }
    
    public void playVideo(String rawFileName) {
    	// Hands the uri to any app that handles mp4 video; startActivity throws
    	// ActivityNotFoundException if no app does.
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	Uri videoUri = Uri.parse(rawFileName);
    	intent.setDataAndType(videoUri, "video/mp4");
    	startActivity(intent);
    }
    
    public void purchaseStateChanged(final String item_id, final int state)
    {
    	// Purchase state changes are queued onto the GL thread for native.
    	runOnGlSurface(new Runnable() {

			@Override
			public void run()
			{
				nativeOnPurchaseStateChanged(item_id, state);
			}
		});
    }
    
    public boolean rawFileExists(String path)
	{
		// Example: "videos/intro.mp4" contains "mp4", normalizes to "videos_intro", and counts as
		// present when a raw resource of that name exists. Paths without "mp4" return false
		// without touching resources.
		boolean raw_extension_enabled = false;
		for (String mask : s_raw_asset_extensions)
		{
			if (path.contains(mask))
			{
				raw_extension_enabled = true;
				break;
			}
		}
		
		if (raw_extension_enabled == false)
		{
			return false;
		}
		
		String normalized_path = rawFileNameFromRelativeFilePath(path);
		
		if (!s_raw_asset_content_map.contains(normalized_path))
		{
			if (getResources().getIdentifier(normalized_path, "raw", getPackageName()) != 0)
			{
				s_raw_asset_content_map.add(normalized_path);
			}
		}
		
		return s_raw_asset_content_map.contains(normalized_path);
	}
    
    public String rawFileNameFromRelativeFilePath(String filepath)
    {
		// Raw resource names are flat, so separators become underscores and everything from ".mp4"
		// on is cut. The path must contain ".mp4", because indexOf returns -1 otherwise and
		// substring throws.
		String normalized_path = StringUtils.trimPathSeparators(filepath);
		normalized_path = normalized_path.replace(File.separator, "_");
		normalized_path = normalized_path.substring(0, normalized_path.indexOf(".mp4"));
		return normalized_path;
    }

	public boolean assetFileExists(String path)
	{
		boolean file_exists = false;
		boolean prefix_found = false;
		// Cheap filter: the path must contain "music" or "sounds" anywhere, not necessarily as a
		// directory name.
		for (String prefix : s_asset_dir_names)
		{
			if (path.contains(prefix))
			{
				prefix_found = true;
				break;
			}
		}
		
		if (prefix_found == false)
		{
			return false;
		}
				
		String normalized_path = StringUtils.trimPathSeparators(path);
		// Splits the path at the last separator into directory and file name:
		// "sounds/fx/click.ogg" gives directory "sounds/fx" and name "click.ogg". A path without a
		// separator is looked up in the asset root.
		int separator_index = normalized_path.lastIndexOf(File.separatorChar);
		String file_path = "";
		
		if (separator_index != -1)
		{
			file_path = normalized_path.substring(0, separator_index);
			normalized_path = normalized_path.substring(separator_index + 1);
		}

		// Each directory is listed once and cached for all instances. If listing throws, nothing
		// is cached, so this call returns false and the next call lists the directory again.
		if (!s_asset_content_map.containsKey(file_path))
		{
			AssetManager am = getAssets(); 
			try
			{
				String[] list = am.list(file_path);
				s_asset_content_map.put(file_path, Arrays.asList(list));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		if (s_asset_content_map.containsKey(file_path))
		{
			file_exists = s_asset_content_map.get(file_path).contains(normalized_path);
		}

		return file_exists;
	}

	protected AssetFileDescriptor getAssetFileDescriptor(String path)
	{
		AssetFileDescriptor descriptor = null;

		// Returns null for paths assetFileExists rejects, or when openFd throws.
		if (!assetFileExists(path))
		{
			return null;
		}

		try
		{
			descriptor = getAssets().openFd(StringUtils.trimPathSeparators(path));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return descriptor;
	}

    @Override
    public void onRequestPermissionsResult(final int request_code, String[] permissions, int[] grant_results)
    {
    	super.onRequestPermissionsResult(request_code, permissions, grant_results);
    	
 	   // Only the first permission and the first result are read; requestPermission asks for one
 	   // at a time. Empty arrays, which the platform delivers for a cancelled request, give an
 	   // empty name and not granted.
 	   final String permission_name = (permissions.length > 0) ? permissions[0] : "";
 	   final boolean wasAutograted = (grant_results.length > 0) && (grant_results[0] == PackageManager.PERMISSION_GRANTED);
 	  
 	   // A storage grant for sharing or email retries the action that needed it; a denial leaves
 	   // that action undone. Every result then goes to native after a 100 ms delay.
 	   switch (request_code)
 	   {
	 	   case PermissionRequestCodes.SHARE_WRITE_EXTERNAL_STORAGE_REQUEST_ID:
	 		   if (m_share_support != null)
	 		   {
	 			   if (wasAutograted)
	 			   {
	 				   m_share_support.retry_share();
	 			   }
	 		   }
	 		   break;

	 		   
	 	   case PermissionRequestCodes.EMAIL_WRITE_EXTERNAL_STORAGE_REQUEST_ID:
	 		  if (m_emailer != null)
	 		  {
	 			  if (wasAutograted)
	 			  {
	 				  m_emailer.resend();
	 			  }
	 		  }
	 		  break;
	 		  
	 	   default:
	 		   break;
 	   }
    			
 	   runOnGlThreadUICritical(new Runnable() {

 		   @Override
 		   public void run()
 		   {
 			   nativeOnRequestPermissionsResult(request_code, permission_name, wasAutograted);
 		   }

 	   });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The share helper gets the result first; when it claims the request, the default handling
		// is skipped.
		if(m_share_support != null && m_share_support.onActivityResult(requestCode, resultCode, data))
		{
			return ;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	public void requestPermission(final String permission_name, final int request_code)
    {
          this.runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				// The request is posted to the UI thread, so callers may use any thread.
				ActivityCompat.requestPermissions(GameActivityBaseCore.this, new String[] { permission_name }, request_code);
			}
        });
    }
    
    public boolean makeSurePermissionIsGranted(String permission_name)
    {
    	return makeSurePermissionIsGranted(permission_name, PERMISSION_REQUEST_CODE);
    }
    
    public boolean makeSurePermissionIsGranted(String permission_name, int request_code)
    {
        // Returns true without asking when the name is null or when running below M, where
        // permissions are granted at install.
        if (permission_name != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
			int permissionCheck = ContextCompat.checkSelfPermission(GameActivityBaseCore.this, permission_name);

			if (permissionCheck != PackageManager.PERMISSION_GRANTED)
			{
				// If the user denied the permission before, native shows its own explanation;
				// otherwise the system dialog opens. Either way the method returns false now, and
				// the outcome arrives later through onRequestPermissionsResult.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission_name)) 
				{
					// This is called if user has denied the permission before.

					runOnGlThreadUICritical(new Runnable() {

						@Override
						public void run()
	                    {
	                        nativeShowPermissionRequestExplanation(permission_name, request_code);
	                    }

	                });
	              } else 
	              {
	                  requestPermission(permission_name, request_code);
	              }			
				
	              return false;
			}
        }
        
        return true;
    }

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// Transient and permanent loss both pause the music, and gain resumes it. Other values,
		// such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, change nothing.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
		{
			//Lost focus for a short time, but we have to stop
				//playback. We don't release the media player because playback
				//is likely to resume
			musicFocusGained = false;
			if (m_audioPool != null)
			{
				m_audioPool.musicPause();
			}
		}
		else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
		{
			//Gained focus				
			musicFocusGained = true;
			if (m_audioPool != null)
			{	
				m_audioPool.musicResume();
			}
		}
		else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
		{
			//Lost focus for an unbounded amount of time: pause playback
			musicFocusGained = false;
			if (m_audioPool != null)
			{
				m_audioPool.musicPause();
			}
		}
	}
    
    protected boolean requestAudioFocus()
	{
		// Request audio focus for playback
		int result = m_audioManager.requestAudioFocus(this,
		// Use the music stream.
				AudioManager.STREAM_MUSIC,
		// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);

		// Only AUDIOFOCUS_REQUEST_GRANTED counts; any other result leaves musicFocusGained false.
		musicFocusGained =  (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		
		return musicFocusGained;
    }
    
    public void stopBackgroundMusic()
    {        			
		// Gives up audio focus and stops the music. Playback starts again only through
		// playBackgroundMusic, which requests focus first.
		if (m_audioManager != null)
		{
			m_audioManager.abandonAudioFocus(this);
		}
		
		if (m_audioPool != null)
		{
	    	m_audioPool.musicStop();
		}        
    }
    
    private void pauseBackgroundMusic(final boolean value)
    {
    	// True pauses and false resumes. drawFrame pauses music at GL init, and
    	// onSplashHidden_private resumes it once the splash is gone.
    	if (m_audioPool != null) {
    		if (value) {
    		m_audioPool.musicPause();
    		} else {
    			m_audioPool.musicResume();
    		}
    	}
    }
    
    public void pauseMusicPlayback()
    {    	
		if (m_audioPool != null)
		{
			m_audioPool.musicPause();
		}
    }
    
    public void resumeMusicPlaybackIfPaused()
    {    		
		if (m_audioPool != null)
		{
			m_audioPool.musicResume();
		}
    }
    
    public void eraseSavedData()
    {
    }
 
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {    	    	
        // Sensor events before the game is ready are dropped entirely, so no accelerometer values
        // or orientation are stored yet.
        if (isReady())
        {
        	if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) && isAccelerometerSensorDataNeeded())
        	{
        		// Copied only while native asks for accelerometer data; drawFrame forwards the
        		// last copy each frame.
        		m_accelerometer_sensor_data[0] = event.values[0];
    			m_accelerometer_sensor_data[1] = event.values[1];
    			m_accelerometer_sensor_data[2] = event.values[2];
        	}
        	        	
        	// The values are cloned because the system may reuse a SensorEvent's array. The
        	// orientation is computed only when both vectors are present.
        	if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) || (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD))
        	{
        		// The orientation is computed only when both vectors are present.
        		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        			m_accelerometer_data = event.values.clone();
        		else
        			m_magnetic_data = event.values.clone();
        		
        		if (m_accelerometer_data == null)
        			return ;
        		
        		if (m_magnetic_data == null)
        			return ;
        		
        		// getRotationMatrix returns false when the vectors cannot define a rotation, for
        		// example in free fall with gravity near zero; no orientation is sent then.
        		boolean success = SensorManager.getRotationMatrix(m_rotation_matrix, null, m_accelerometer_data, m_magnetic_data);
        		if (success)
        		{
        			// getOrientation yields azimuth, pitch and roll in radians, which are sent to
        			// native on the GL thread.
        			SensorManager.getOrientation(m_rotation_matrix, m_orientation);        	
                                
                    runOnGlSurface(new Runnable()
                    {
						@Override
						public void run()
						{
							nativeOrientationChanged(m_orientation[0], m_orientation[1], m_orientation[2]);
						}                	
                    });
        		}
        	}
        }
    }
    
    private boolean isAccelerometerSensorDataNeeded()
	{
		return m_accelerometer_sensor_data_needed;
	}
    
    // Passes accelerometer data to native, remapping the axes by the display rotation in portrait.
    private void postAccelerometerSensorData()
  		{
	   		  	// In portrait, axes are remapped by display rotation: ROTATION_0 sends (x, y, z),
	   		  	// ROTATION_180 (-x, y, z), ROTATION_90 (y, x, z), and the remaining case,
	   		  	// ROTATION_270, (y, -x, z). So in ROTATION_270 a reading (2, 9, 0) is sent as (9,
	   		  	// -2, 0). Other configurations send raw values.
	   		  	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	   		  	{
                	int display_rotation = getWindowManager().getDefaultDisplay().getRotation();
	   		  		if (display_rotation == Surface.ROTATION_0 || display_rotation == Surface.ROTATION_180)
	   		  		{
	   		  			if (display_rotation == Surface.ROTATION_0)
	   		  				nativeAccelerated(m_accelerometer_sensor_data[0], m_accelerometer_sensor_data[1], m_accelerometer_sensor_data[2]);
	   		  			else
	   		  				nativeAccelerated(-m_accelerometer_sensor_data[0], m_accelerometer_sensor_data[1], m_accelerometer_sensor_data[2]);
	   		  		}
	   		  		else if (display_rotation == Surface.ROTATION_90)
	   		  		{
	   		  			nativeAccelerated(m_accelerometer_sensor_data[1], m_accelerometer_sensor_data[0], m_accelerometer_sensor_data[2]);
	   		  		}
	   		  		else
	   		  		{
	   		  			nativeAccelerated(m_accelerometer_sensor_data[1], -m_accelerometer_sensor_data[0], m_accelerometer_sensor_data[2]);
	   		  		}
	   		  	}
	   		  	else
	   		  		nativeAccelerated(m_accelerometer_sensor_data[0], m_accelerometer_sensor_data[1], m_accelerometer_sensor_data[2]);
		}
    
    // Called on the GL thread for every frame.
    @Override
    public boolean drawFrame()
	{
    	// In the background or with the screen off, a ready game gets only a yield call and the
    	// frame reports success. Before readiness this branch falls through, so GL init can still
    	// happen.
    	if (!(appInFront || inner_allow_rendering_on_pause()) || !m_isScreenOn) 
		{ 		
			if (isReady())
			{
				nativeYield();
	
				return true;
			}
		}
    	
		// One-time GL init on the GL thread. The flag is cleared first so init runs once per
		// setting by the loader thread. Then the surface size is computed, native GL is set up,
		// the language is sent, music is paused while the splash shows, and the game becomes
		// ready.
		if (m_isReady2Init)
		{
			m_isReady2Init = false;
			
			PointF aspect = null;

			// From O on, the surface frame size is used unscaled; below O it is multiplied by the
			// aspect factor. For example, below O a 1080 x 2340 frame with factor 0.667 gives 720
			// x 1560.
			if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
			{
				aspect = new PointF(1,1);
			}
			else
			{
				aspect = screenResolutionChangeAspect();
			}

			float width = m_glSurfaceView.getHolder().getSurfaceFrame().width() * aspect.x;
			float height = m_glSurfaceView.getHolder().getSurfaceFrame().height() * aspect.y;
			
			nativeInitGL((int)width, (int)height);
			
			nativeOnSystemLanguageSelected(getCurrentLanguageTagStr());
			
			pauseBackgroundMusic(true);
						
			m_isReady = true;
			
			// Restarting the count makes the splash wait for three frames drawn after init.
			s_native_draw_frame_executed_count = 0;
		}
		else
    	if (isReady())
		{
			// The counter stops at 3; it only delays the hiding of the splash.
			if (s_native_draw_frame_executed_count < native_draw_frame_calls_before_hide_splashscreen_call)
			{
				++s_native_draw_frame_executed_count;
	    	}

			if (isAccelerometerSensorDataNeeded())
			{
				postAccelerometerSensorData();
			}
			
			onBeforeNativeDrawFrame();
			
			nativeDrawFrame();
		}
		
		// Hide even before return...
    	if ((isReady()) && (s_native_draw_frame_executed_count >= native_draw_frame_calls_before_hide_splashscreen_call))
    	{
    		// Once three frames are drawn, hiding is posted to the UI thread on every frame while
    		// the splash still shows. hideSplashScreen checks visibility and nulls the layout, so
    		// extra posts do nothing.
    		if (isSplashScreenVisible())
    		{
	    		runOnUiThread
	    		(
	        		new Runnable()
	        	    {
						public void run()
						{						
		    				hideSplashScreen();
						}
		    		 }
	    		 );
    		}
		}

		// False until GL initialization has happened.
		return isReady();
	}
		
	public void requestPurchase(String sku)
	{
	}
	
	public void requestSubscriptionPurchase(String sku)
	{
	}
	
	public ProductInfo getProductInfo(String sku)
	{	
		return null;
	}
	
	protected void onBeforeNativeDrawFrame()
	{
		// Nothing is here...
	}

	public void onBeforeInit()
	{
	}

	public void	vibrateDevice(long milliseconds)
	{
	   	Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    	// Does nothing on devices without a vibrator.
    	if (vibrator == null || !vibrator.hasVibrator()) return;

    	vibrator.vibrate(milliseconds);
	}
	
	////////////////////////////////////////////////////////////////////
	// JNI interface support.
	////////////////////////////////////////////////////////////////////

	public void runOnGlSurface(Runnable runnable)
	{
		// The field is read once into a local, so it cannot change between the null check and the
		// call. Without a GL view the runnable is dropped.
		GLSurfaceView gl_view = m_glSurfaceView;
		
		if (gl_view != null)
		{
			gl_view.queueEvent(runnable);
		}
	}

	public void runOnGlThreadUICritical(final Runnable runnable)
	{
		GLSurfaceView gl_view = m_glSurfaceView;
		if (gl_view != null)
		{
			// Posted to the GL view's UI queue with a 100 ms delay, then moved to the GL thread.
			gl_view.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					m_glSurfaceView.queueEvent(runnable);
				}
			},
			100);
		}
	}
	
	// Queues the runnable on the GL thread after the given delay.
	public void runOnGlThreadDelayed(final Runnable run_vasya_run, long delay)
	{
		// Local task that sleeps for the delay off the calling thread, then on the UI thread
		// reactivates the GL view if needed and queues the runnable. An interrupted sleep only
		// shortens the wait; the runnable still runs.
		class DelayedExecutionTask extends AsyncTask<Runnable, Void>
		{
			private long millis;
			
			public DelayedExecutionTask (long millis)
			{
				this.millis = millis; 
			}
			
			@Override
			protected Void doInBackground(Runnable... params)
			{
				try
				{
					Thread.sleep(millis);
				}
				catch(InterruptedException ex)
				{
					ex.printStackTrace();
				}
				
				final Runnable run_vasya_run = params[0];
				
				if (m_glSurfaceView != null)
				{
					GameActivityBaseCore.this.runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							if (!m_glSurfaceView.isActivated()) m_glSurfaceView.setActivated(true);
							m_glSurfaceView.queueEvent(run_vasya_run);
						}

					});
				}

				return null;
			}
		}

		DelayedExecutionTask task = new DelayedExecutionTask(delay);
		task.execute(run_vasya_run);
	}
	
	public void setClipboardText(final String text)
	{
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Stores the text as a plain-text clip labelled "text".
				clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
			}
		});
	}
	
	public String getClipboardText()
	{
		// Runs on the UI thread through BlockingUIThreadTask, with "" as fallback and 100 ms as
		// limit. An empty clipboard or an empty clip also gives "".
		Callable<String> clipboard_task = new Callable<String>()
		{
			
			@Override
			public String call()
			{
				String text = "";
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				
				if (clipboard.hasPrimaryClip())
				{
					if (clipboard.getPrimaryClip().getItemCount() > 0)
					{
						// An item without text, such as a link or an image, gives "".
						text = Objects.toString(clipboard.getPrimaryClip().getItemAt(0).getText(), "");
					}
				}
				return text;
			}

		};

		return (new BlockingUIThreadTask<String>(this, "", clipboard_task, 100)).execute();
	}
	
	public boolean platformRequestWriteAReview()
	{
		ReviewManager manager = ReviewManagerFactory.create(this);
		// Asynchronous: the review flow is requested and launched on success, but this method
		// returns true at once whatever the outcome. Google Play decides whether a dialog actually
		// appears.
		manager.requestReviewFlow().addOnCompleteListener(task -> {
			if(task.isSuccessful()) {
				// get Review info object
				ReviewInfo reviewInfo = task.getResult();
				manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task_1 -> {

				});
			}
		});
		return true;
	}
	
	public void openHTMLFile(final String file_path, boolean is_file)
	{
		// These four wrappers apply the general web view methods to this activity's own m_webView,
		// which may be null.
		openHTMLFile(m_webView, file_path, is_file);
	}
	
	public void loadInsideWebView(String content, String base_url)
	{
		loadInsideWebView(m_webView, content, base_url);
	}
	
	public void exitWebView()
	{
		exitWebView(m_webView);
	}
	
	public boolean isWebViewShown()
	{
		return isWebViewShown(m_webView);
	}
	
	public void startAudioProcessing()
	{
		final Activity activity = this;
		
		// The pool is created on the UI thread through BlockingUIThreadTask with a 1000 ms limit.
		// An existing pool is kept, so repeated calls start only one thread.
		Callable<String> audio_processing_task = new Callable<String>()
		{
			
			@Override
			public String call()
			{
				if (m_audioPool == null)
				{
					m_audioPool = new AudioPoolThread();
					m_audioPool.start();
				}
				
				return "";
			}

		};

		(new BlockingUIThreadTask<String>(activity, "", audio_processing_task, 1000)).execute();
	}
	
	public void stopAudioProcessing()
	{
		final Activity activity = this;
		
		Callable<String> audio_processing_task = new Callable<String>()
		{
			
			@Override
			public String call()
			{
				// Errors from reset() are swallowed. The field is nulled only after reset returns
				// normally, so a pool whose reset throws stays in place.
				try
				{
					if (m_audioPool != null)
					{
						m_audioPool.reset();
						m_audioPool = null;
					}
				}
				catch(Throwable t)
				{
				}
		            
				return "";
			}

		};

		(new BlockingUIThreadTask<String>(activity, "", audio_processing_task, 1000)).execute();
	}
	
	private void resetAudioProcessing()
	{
		// Restart: the old pool is reset before a new one starts.
		stopAudioProcessing();
		startAudioProcessing();
	}
	
	protected final void fillSoundMap(String sound_dir)
	{
		// Loads do nothing while m_audioPool is null, so audio processing must have started before
		// the loader thread runs fillSoundsMap and preloadAllMusic.
		if (m_audioPool != null)
		{
			m_audioPool.soundLoad(this, sound_dir);
		}
	}
  
	protected void fillSoundsMap()
    {		
    	// R_APP_SOUNDS_PATH must name a string resource holding the sounds directory.
    	String path = getString(R_APP_SOUNDS_PATH);		
		fillSoundMap(path);		
    }
	
	protected final void loadBackgroundMusic(String music_path)
	{
		if (m_audioPool != null)
		{
			m_audioPool.musicLoad(this, music_path);
		}
	}
	
	public void playSoundEffect(String filename, boolean repeat, float left_volume, float right_volume)
	{		
		if (m_audioPool != null)
		{
			m_audioPool.soundPlay(filename, repeat, left_volume, right_volume);
		}    	
	}
	
	public void stopAllSoundEffectsWithName(String filename)
	{		
		if (m_audioPool != null)
		{
			m_audioPool.soundStop(filename);
		}
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		runOnGlSurface(new Runnable()
		{
			 
			@Override
			public void run()
			{
				nativeOnLowMemory();
			}
		});
	}
	
	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		
		// TRIM_MEMORY_RUNNING_LOW is 10 and the background levels are higher, so RUNNING_LOW,
		// RUNNING_CRITICAL, UI_HIDDEN and above reach native, while RUNNING_MODERATE (5) does not.
		if (level >= TRIM_MEMORY_RUNNING_LOW) 
		{
			runOnGlSurface(new Runnable()
			{

				@Override
				public void run()
				{
					nativeOnLowMemory();
				}
			});
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean has_focus)
	{
		super.onWindowFocusChanged(has_focus);
		
		if (has_focus)
		{
			// Regaining focus restores immersive mode, since dialogs and the system can bring the
			// bars back.
			ensureFullScreenWithImmersiveNavBar(false);
		}
		
		if (m_audioManager != null)
		{
			if (has_focus)
			{
				// On gaining focus, audio focus is requested only when native has music enabled;
				// losing window focus gives audio focus up.
				if (nativeIsMusicEnabled())
				{
					requestAudioFocus();
				}
			}
			else
			{
				m_audioManager.abandonAudioFocus(this);
			}
		}
	}
	
	public void initScore(int mode, int value, float minor_value)
	{
		m_gameMode = mode;
		// The numeric form stores the mode and its decimal string. The string overload below
		// changes only the name and leaves m_gameMode as it was.
		m_gameModeName = String.valueOf(mode);
		m_gameResult = value;
		m_gameMinorResult = minor_value;
	}
	
	public void initScore(String mode_name, int value, float minor_value)
	{
		m_gameModeName = mode_name;
		m_gameResult = value;
		m_gameMinorResult = minor_value;
	}
	
	protected float getGameMinorResult()
	{
		return m_gameMinorResult;
	}
	
	protected int getGameMode()
	{
		return m_gameMode;
	}
	
	protected String getGameModeName()
	{
		return m_gameModeName;
	}
	
	protected int getGameResult()
	{
		return m_gameResult;
	}
	
	////////////////////////////////////////////////////////////////////
	// Scoreloop connection support.
	////////////////////////////////////////////////////////////////////
	
	// Submits result to servers.
    public void submitScore()
    {
        // Nothing is sent without a handler or when the result is 0 or less. The message carries
        // the mode in arg1 and the result in arg2.
        if ((m_ScoreSubmitHandler == null) || (m_gameResult <= 0))
        {
        	return;
        }
        
    	Message msg = Message.obtain();		
		msg.arg1 = m_gameMode;
		msg.arg2 = m_gameResult;
		
    	m_ScoreSubmitHandler.sendMessage(msg);
    }
    
    protected void initLeaderboards()
    {
    	// Implement in case of special platform handling is necessary.
    }

    protected void initAchivements()
    {
    	// Implement in case of special platform handling is necessary.
    }

    // Pass achievement id and value.
    public void submitAchievement(String platform_achievement_id, double value)
    {
    }
    
	// Eof scoreloop connection support.

	public static boolean appInFront;
	/**
	 * Static state shared across instances. appInFront follows onResume and onPause,
	 * musicFocusGained mirrors the last audio-focus outcome, and the two timestamps measure
	 * startup.
	 */
	public static boolean musicFocusGained = true;
	public static long before_on_create_time;
	public static long before_on_start_time;

    ////////////////////////////////////////////////////////////////////
    // In app billing support
    ////////////////////////////////////////////////////////////////////

	public boolean isInAppPurchasesSupported()
	{
		return m_isInAppPurchasesSupported;
	}
	
	protected native void nativeOnNoActiveSubscriptions();
	
	public void rerequestProductsDetails()
	{
	}
	
    ////////////////////////////////////////////////////////////////////
    // Admob code ////////////////
    ////////////////////////////////////////////////////////////////////
    
	public void logAnalyticsAdRevenueEvent_Firebase(String ad_platform, String ad_source, String ad_format, String ad_unit_name, String currency, double value)
	{
		// Sends ad revenue to Firebase as AD_IMPRESSION with platform, source, format, unit,
		// currency and value.
		if (m_firebase_analytics != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, ad_platform);
			bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, ad_source);
			bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, ad_format);
			bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad_unit_name);
			bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
			bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
			
			m_firebase_analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
		}
	}
	
	public void logAnalyticsAdRevenueEvent_AppsFlyer(String ad_platform, String ad_source, String ad_format, String ad_unit_name, String currency, double value)
	{
		
	}
	
	public void logAnalyticsAdRevenueEvent(String ad_platform, String ad_source, String ad_format, String ad_unit_name, String currency, double value)
	{
		// Revenue events are queued onto the GL thread for native.
		runOnGlSurface(new Runnable() {
			
			@Override
			public void run()
			{
				nativeLogAnalyticsAdRevenueEvent(ad_platform, ad_source, ad_format, ad_unit_name, currency, value);
			}
		});
	}
	
	void logAnalyticsAdImpression(String ad_type)
	{
		// Logged as "AdImpression" with the ad type. A RejectedExecutionException from the logger
		// is ignored so analytics cannot crash the caller; the same guard repeats in the logging
		// methods below.
		if (m_facebook_logger != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("ad_type", ad_type);

			try
			{
				m_facebook_logger.logEvent("AdImpression", bundle);
			}
			catch (RejectedExecutionException ex)
			{
			}
		}
	}
    
	public void logAnalitycsLevelStart(final String level_name)
	{
		if (m_firebase_analytics != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, level_name);
			
			try
			{
				m_firebase_analytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);	
			}
			catch (RejectedExecutionException ex)
			{
			}
		}
		
		if (m_facebook_logger != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level_name);

			try
			{
				m_facebook_logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
			}
			catch (RejectedExecutionException ex)
			{
			}
		}
	}
	
	public void logAnalitycsLevelEnd(final String level_name, int game_result, final boolean success)
	{
		if (m_firebase_analytics != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, level_name);
			// SUCCESS is sent as 1 or 0.
			bundle.putLong(FirebaseAnalytics.Param.SUCCESS, success ? 1 : 0);

			try
			{
				m_firebase_analytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundle);
			}
			catch (RejectedExecutionException ex)
			{				
			}
		}
	}
	
	public void logAnalitycsTutorialCompletedOrFailed(String game_mode_name, boolean is_completed_not_failed)
	{
		// Firebase logs only completions; Facebook logs both outcomes, with EVENT_PARAM_SUCCESS
		// set to 1 or 0.
		if (is_completed_not_failed && (m_firebase_analytics != null))
		{
			Bundle bundle = new Bundle();		
			bundle.putString("game_mode", game_mode_name);
			
			try
			{
				m_firebase_analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
			}
			catch (RejectedExecutionException ex)
			{				
			}		
		}

		if (m_facebook_logger != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, game_mode_name);
			bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, is_completed_not_failed ? 1 : 0);
			
			try
			{
				m_facebook_logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, bundle);
			}
			catch (RejectedExecutionException ex)
			{
			}
		}
	}
	
	public void logAnalitycsMenuPageSelected(String page_name)
	{
		if (m_firebase_analytics != null)
		{
			try
			{
				// Records page_name as the current screen, with no class override.
				m_firebase_analytics.setCurrentScreen(this, page_name, null);
			}
			catch (RejectedExecutionException ex)
			{
			}			
		}
	}
	
	// Parses "key:value;key:value" parameters and sends the event to the enabled analytics services.
	public void logAnalitycsEvent(final String event_str, final String params_str)
	{
		// Parses params_str as ';'-separated key:value pairs; "level:3;mode:hard" gives {level=3,
		// mode=hard}. A part is kept only with a non-empty key and value, so "x:" and ":5" drop
		// out, and "a:b:c" keeps only a=b. Firebase gets the pairs as a Bundle, AppsFlyer as a
		// map.
		final boolean is_facebook = (m_facebook_logger != null);
		final boolean is_firebase = (m_firebase_analytics != null);
		final boolean is_appsflyer = (m_appsflyer != null);

		String event_name = event_str;

		Bundle bundle = is_firebase ? new Bundle() : null;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, Object> object_params = new HashMap<String, Object>();

		String parts[] = params_str.split(";");

		for (String part : parts)
		{
			String keyvalue[] = part.split(":");
			String temp_key = null;
			String value = null;
			for (String keyword : keyvalue)
			{
				if (keyword.endsWith(":"))
				{
					keyword = keyword.substring(0, keyword.length() - 1);
				}

				if (temp_key == null)
				{
					temp_key = keyword;
				}
				else if (value == null)
				{
					value = keyword;
				}
			}

			if ((temp_key == null) || (value == null) || temp_key.isEmpty() || value.isEmpty())
			{
				continue;
			}

			final String key = temp_key;

			params.put(key, value);
			object_params.put(key, value);
			
			if (bundle != null)
			{
				bundle.putString(key, value);
			}
		}

		// Attribution events go only to AppsFlyer, and only when it exists and native enables
		// attribution. They never reach Firebase or Facebook, even when AppsFlyer is absent.
		if (nativeIsAttributionEventName(event_str))
		{
			if (is_appsflyer && nativeIsAttributionEnabled())
			{
				try
				{
					m_appsflyer.logEvent(
							getApplicationContext(),
							event_str,
							object_params,
							new AppsFlyerRequestListener() {

								@Override
								public void onSuccess()
								{
								}

								@Override
								public void onError(int responseCode, @NonNull String responseBody)
								{
								}
				});
				}
				catch (RejectedExecutionException ex)
				{
				}				
			}

			return;
		}
		else 
		{
			if (is_firebase)
			{
				// Firebase limits event names to 40 characters, so longer names are cut, and
				// Facebook gets the same cut name. Without Firebase, bundle is null, and Facebook
				// receives the full name with no parameters.
				event_name = cutIfLonger(event_str, 40);
				
				try
				{
					m_firebase_analytics.logEvent(event_name, bundle);
				}
				catch (RejectedExecutionException ex)
				{
				}

			}
			
			if (is_facebook)
			{
				try
				{
					m_facebook_logger.logEvent(event_name, bundle);
				}
				catch (RejectedExecutionException ex)
				{
				}
			}
		}
	}
	
	@NonNull
	private static String cutIfLonger(final String event_str, int max_len)
	{
		// Example: a 45-character name with max_len 40 keeps its first 40 characters; shorter
		// names come back unchanged.
		String cut_event_str = event_str;
		if (cut_event_str.length() > max_len)
		{
			cut_event_str = cut_event_str.substring(0, max_len);
		}
		return cut_event_str;
	}
	
	public void logAnalyticsEvent(String event_name)
	{
		logAnalitycsEvent(event_name, "");
	}
	
	public void logAnalyticsEvent(String event_name, String param1, String paramVal1)
	{
		// Each overload joins its pairs into the key:value;key:value form parsed above, so a value
		// containing ':' or ';' splits into other pairs.
		logAnalitycsEvent(event_name, param1 + ":" + paramVal1);
	}
	
	public void logAnalyticsEvent(String event_name, String param1, String paramVal1, String param2, String paramVal2)
	{
		logAnalitycsEvent(event_name, param1 + ":" + paramVal1 + ";" + param2 + ":" + paramVal2);
	}
	
	public void logAnalyticsEvent(String event_name, String param1, String paramVal1, String param2, String paramVal2, String param3, String paramVal3)
	{
		logAnalitycsEvent(event_name, param1 + ":" + paramVal1 + ";" + param2 + ":" + paramVal2 + ";" + param3 + ":" + paramVal3);
	}

	public void logAnalyticsUnlockedAchievement(final String idValue)
	{
		if (m_firebase_analytics != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, idValue);
			
			try
			{
				m_firebase_analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
			}
			catch (RejectedExecutionException ex)
			{
			}
		}
		
		if (m_facebook_logger != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, idValue);

			try
			{
				m_facebook_logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, bundle);
			}
			catch (RejectedExecutionException ex)
			{
			}
		}

	}
	
	public void initAnalytics()
	{
		// Facebook's automatic event logging is turned off. Firebase is always created, and
		// AppsFlyer starts only if the appsflyer_dev_id string resource exists.
		FacebookSdk.sdkInitialize(this);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
			
		m_facebook_logger = AppEventsLogger.newLogger(this);
		m_firebase_analytics = FirebaseAnalytics.getInstance(this);
		int dev_id_string_id = getResources().getIdentifier("appsflyer_dev_id", "string", getPackageName());
		if (dev_id_string_id != 0)
		{
			String dev_id = getString(dev_id_string_id);
			m_appsflyer = AppsFlyerLib.getInstance();
			m_appsflyer.init(dev_id, null, this);
			m_appsflyer.start(this);
		}
	}
	
	public void logAnalyticsMoneySpent(String contentId, String currency, float spent)
	{
		if (m_facebook_logger != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentId);

			try
			{
				// The float amount becomes a BigDecimal through its double value, and currency
				// must be an ISO 4217 code.
				m_facebook_logger.logPurchase(BigDecimal.valueOf(spent), Currency.getInstance(currency),	bundle);
			}
			catch (RejectedExecutionException ex)
			{
			}
		}
	}

	public void logAnalyticsVirtualCurrencySpent(String itemNameValue, String virtualCurrencyNameValue, float valueValue)
	{
		if (m_firebase_analytics != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("item_name", itemNameValue);
			bundle.putString("virtual_currency_name", virtualCurrencyNameValue);
			bundle.putFloat("value", valueValue);
			
			try
			{
				m_firebase_analytics.logEvent("spend_virtual_currency", bundle);
			}
			catch (RejectedExecutionException ex)
			{
			}
		}
	}

	public boolean areNotificationsEnabled()
	{
		// Reports whether the user has allowed notifications for the app.
		return NotificationManagerCompat.from(this).areNotificationsEnabled();
	}
	
	public boolean isMusicActuallyPlaying()
	{
		if (m_audioPool == null)
		{
			return false;
		}

		return m_audioPool.isMusicPlaying();
	}
	
	// Returns writable path, data path and external data path.
	public final String getGameExternalStorageDataPath() { return (m_storage_helper != null) ? m_storage_helper.getPathOnExternalStorage() : m_gameExternalStorageDataPath; }
	public final String getAPKPath() { return m_gameAPKPath; }
	public final String getWritablePath() { return m_gameWriteablePath; }
	public final String getGameDataPath() { return m_gameDataPath; }
	
	public String getTmpDir()
	{
		return getCacheDir().getAbsolutePath();
	}
	
	public long getHashCode(String value)
	{
		// null or empty gives 0. Otherwise the String hash is widened to long, so it can be
		// negative.
		return (value != null && !value.isEmpty()) ? value.hashCode() : 0L;
	}
	
	public long enqueueDownload(String url, String file_path, int exec_thread_type)
	{
		if (m_file_download_manager != null)
		{
			FileDownloadManagerBase.ExecThreadType[] types = FileDownloadManagerBase.ExecThreadType.values();
			// Native passes the thread type as an enum ordinal, and an out-of-range value falls
			// back to ETT_DEFAULT. The method returns 0 when there is no download manager.
			FileDownloadManagerBase.ExecThreadType type = (exec_thread_type >= 0 && exec_thread_type < types.length) ? types[exec_thread_type] : FileDownloadManagerBase.ExecThreadType.ETT_DEFAULT;
			return m_file_download_manager.enqueueDownload(url, file_path, type);
		}

		return 0L;
	}
	
	public void setInAppPurchasesSupported(boolean is_supported)
	{
		m_isInAppPurchasesSupported = is_supported;
	}
	
	@Override
	public void onFileExtracted()
	{
		// The total is fetched from native once and floored at 1, so the division never uses zero.
		// With 250 files the 1st callback gives 0 % and the 125th gives 50 %; any callbacks beyond
		// the total stay clamped at 100.
		int files_total = m_assetsFileNumber;
		
		if (files_total == -1)
		{
			files_total = Math.max(1, nativeGetAssetsFileNumber());
			m_assetsFileNumber = files_total;
		}
			
		int progress_percent = Math.max(0, Math.min(100, (int)(((float)(++m_currentFileNumber) / (float)files_total) * 100.0f)));
		
		if (m_progressBar != null)
		{
			m_progressBar.setProgress(progress_percent);
		}
	}

	public String getApplicationName()
	{
		final PackageManager packageManager = this.getPackageManager();
		final ApplicationInfo applicationInfo = this.getApplicationInfo();
		
		// Returns the application label from the manifest.
		return packageManager.getApplicationLabel(applicationInfo).toString();
	}

	private synchronized void hideSplashScreen()
	{
		// Synchronized with isSplashScreenVisible. Nulling the layout makes this run once per
		// activity, so onSplashHidden_private, and through it onSplashHidden, fire a single time.
		if ((m_splashRelativeLayout != null) && (m_splashRelativeLayout.getVisibility() == View.VISIBLE))
		{
			m_splashRelativeLayout.setVisibility(View.GONE);

			m_splashRelativeLayout = null;

			onSplashHidden_private();
		}
	}
	
	public boolean isVibrationSupported()
	{
    	Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    	if (vibrator == null || !vibrator.hasVibrator()) return false;
    	
    	return true;
	}
	
	public boolean isRunningOnWearDevice()
	{
		return false;
	}
	
	public int[] getDisplayCutoutSafeInsets()
	{
		// Returns {left, top, right, bottom} in rendering pixels, all zero below P or without a
		// cutout.
		int[] insets = new int[] {0, 0, 0, 0};
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			if (m_displayCutout != null)
			{
				int location[] = new int[2];
				getWindow().getDecorView().getLocationOnScreen(location);
				
				m_viewLocationOnScreen.set(location[0], location[1]);
				
				// Safe insets apply only when the view starts at the screen origin.
				if ((m_viewLocationOnScreen.x <= 0) && (m_viewLocationOnScreen.y <= 0))
				{
					// Insets are scaled like touches: with factor 0.667, a 90 px top inset becomes
					// 60.
					PointF screen_resolution_change_aspect = screenResolutionChangeAspect();
					
					insets[0] = (int) (m_displayCutout.getSafeInsetLeft() * screen_resolution_change_aspect.x);
					insets[1] = (int) (m_displayCutout.getSafeInsetTop() * screen_resolution_change_aspect.y);
					insets[2] = (int) (m_displayCutout.getSafeInsetRight() * screen_resolution_change_aspect.x);
					insets[3] = (int) (m_displayCutout.getSafeInsetBottom() * screen_resolution_change_aspect.y);
				}
			}				
		}	
		
		return insets;
	}
	
	public PointF getDisplaySizeInches()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Uses the density bucket, not the exact xdpi and ydpi. DENSITY_DEFAULT is 160, so density
		// 2.625 gives 420 dpi and a 1080 px width about 2.57 inches. Width and height follow the
		// current orientation.
		float DPI = DisplayMetrics.DENSITY_DEFAULT * dm.density;

		float width = dm.widthPixels / DPI;
		float height = dm.heightPixels / DPI;

		return new PointF(width, height);
	}

	protected String getCurrentLanguageTagStr()
	{
		// Builds "language-COUNTRY", such as "en-US", or just "en" when the locale has no country.
		Locale current_locale = getResources().getConfiguration().locale;
		String current_language_tag = current_locale.getLanguage();
		
		if (!current_language_tag.isEmpty() && !current_locale.getCountry().isEmpty())
		{
			current_language_tag += "-";
			current_language_tag += current_locale.getCountry();
		}
		
		return current_language_tag;
	}

	/**
	 * One-shot signal: doNotify sets a flag and wakes a waiter, and doWait blocks until the flag
	 * is set, then clears it. Because the flag persists, a notify that comes before the wait is
	 * not lost, and the loop also absorbs spurious wakeups and interrupts.
	 */
	public class WaitNotify
	{
		private Object m_monitor_object = new Object(); 
		private boolean m_signal_fired = false;
		
		public void doNotify()
		{
			synchronized(m_monitor_object)
			{
				this.m_signal_fired = true;
				
				m_monitor_object.notify();
			}
		}
		
		public void doWait()
		{
			synchronized(m_monitor_object)
			{
				while (!this.m_signal_fired)
				{
					try
					{
						m_monitor_object.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			
				// Clearing consumes the signal, so a later doWait blocks until the next doNotify.
				m_signal_fired = false;
			}
		}
	}

	protected void clearInstantCookie()
	{
		// Instant-app cookie access goes through the lazily fetched PackageManagerCompat.
		if (packageManagerCompat() != null)
	    {
			packageManagerCompat().setInstantAppCookie(null);
	    }
	}
	
	// Only available on the instantApp runtimes.
	protected byte[] readInstantCookie()
	{
		if (packageManagerCompat() != null)
	    {
			return packageManagerCompat().getInstantAppCookie();
	    }
		
		return null;
	}

	protected void updateInstantCookie(byte[] data)
	{
	    if (packageManagerCompat() != null)
	    {
			// Only write if there is enough space available in the cookie,
	        // otherwise the write call will fail.
	        if (data.length <= packageManagerCompat().getInstantAppCookieMaxSize()) 
	        {
	        	packageManagerCompat().setInstantAppCookie(data);
	        }
	    }
	}
	
	private com.google.android.gms.instantapps.PackageManagerCompat packageManagerCompat()
	{
		// Fetched on first use and cached in m_packageManagerCompat.
		if (m_packageManagerCompat == null)
	    {
	     	m_packageManagerCompat = com.google.android.gms.instantapps.InstantApps.getPackageManagerCompat(this);
	    }

		return m_packageManagerCompat;
	}

	public void playBackgroundMusic(String relative_path, float volume_fraction, boolean start_from_scratch)
	{
		if (m_audioManager != null)
		{
			// Music starts only if audio focus is granted, when an AudioManager exists, and only
			// while the app is in front with the screen on. Otherwise the request is dropped, not
			// queued.
			if (!requestAudioFocus())
			{
				return;
			}
		}

		if (m_audioPool != null)
		{
			if (appInFront && m_isScreenOn)
				m_audioPool.musicPlay(relative_path, volume_fraction, start_from_scratch);
		}
	}
	
	public void setMusicVolume(float volume_fraction)
	{
		if (m_audioPool != null)
		{
			m_audioPool.setMusicVolume(volume_fraction);
		}
	}
	
	private void onSplashHidden_private()
	{
		// Runs on the GL thread: free versions update banner visibility, music paused at GL init
		// resumes, then subclasses get onSplashHidden.
		m_glSurfaceView.queueEvent(new Runnable()
		{

			@Override
			public void run()
			{
				if (nativeIsFree())
				{
					updateBannerVisibility();
				}
		        
		    	pauseBackgroundMusic(false);
                                    
				onSplashHidden();
			}
		});
	}
	
	private void updateBannerVisibility()
	{		
		// No banner decision is made while the splash or the full-screen web view shows; otherwise
		// native settings decide.
		if (isSplashScreenVisible())
		{
			return ;
		}

		// Overlay with full screen rule applies in the first place.
		final boolean is_full_screen_advertising_active = ((m_webView != null) && m_webView.isShown());
		if (is_full_screen_advertising_active) 	
		{
			return ;
		}
				
		final boolean ads_enabled = nativeJavaBannerAdsEnabled();
		final boolean should_show_banner_currently = nativeShouldShowBannerCurrently();
		
		setBannerVisible(ads_enabled && should_show_banner_currently);
	}
	
	public void openHTMLFile(final WebView web_view, final String file_path, final boolean is_file)
	{
		String temp_path = file_path;
		
		if (is_file)
		{
			temp_path = "file://" + temp_path;
		}
		
		if (!is_file && !isInternetAvailable())
		{
			showNoInternetDialog();
			
			return ; 
		}
		
		final String url_to_open = temp_path;
		
		setBannerVisible(false);
		
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Routing: mailto URLs open an email chooser, and store and Play links open
				// through ACTION_VIEW. Everything else shows in the web view, and an empty URL
				// only makes the web view visible.
				if (url_to_open.startsWith("mailto:"))
				{
					MailTo mt = MailTo.parse(url_to_open);

					Intent i = newEmailIntent(GameActivityBaseCore.this,mt.getTo(), mt.getSubject(), mt.getBody());
					startActivity(Intent.createChooser(i, "Send mail..."));

				}
				else if (url_to_open.startsWith("play:") || url_to_open.startsWith("market:")
								|| url_to_open.startsWith("https://play.google.com/") || url_to_open.startsWith("http://play.google.com/"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setData(Uri.parse(url_to_open));
					startActivity(intent);
				}
				else if (web_view != null)
				{
					web_view.setVisibility(View.VISIBLE);
					if (!url_to_open.isEmpty())
					{
						web_view.loadUrl(url_to_open);
					}				
				}
			}
		});
	}

    public void showNoInternetDialog()
    {
    	// Both texts come from the game config with fallback strings and are joined by the
    	// platform line separator into one long toast.
    	String no_internet_menu_header = nativeGetGameConfigValueAsString("no_internet_menu_title_text", "# No Internet");
    	String no_internet_menu_body = nativeGetGameConfigValueAsString("you_need_internet_to_perform_this_action_menu_text", "# This action requires internet connection");

    	final String no_internet_menu_final_text_complex = no_internet_menu_header + System.getProperty("line.separator") + no_internet_menu_body;
		    	
    	runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
		    	Toast.makeText(GameActivityBaseCore.this, no_internet_menu_final_text_complex, Toast.LENGTH_LONG).show();
			}
       });
    }
    
    protected abstract void preloadAllMusic();

    /**
     * Each call starts its own thread, which loads the paths in order; separate calls do not wait
     * for each other. Without an audio pool, the loads do nothing.
     */
    public final void loadAllMusicFilesInDirs(final String[] filepath_array)
    {
    	(new Thread(new Runnable()
        {
			public void run()
			{
				for (String filepath : filepath_array)
				{
					loadBackgroundMusic(filepath);
				}
			}
		})).start();
    }
    
    public final void loadAllSoundsInDirs(final String[] filepath_array)
    {
    	(new Thread(new Runnable()
        {
			public void run()
			{
				for (String filepath : filepath_array)
				{
					fillSoundMap(filepath);
				}
			}
		})).start();
    }
    
    public void sendJsonPOSTRequest(final String request_data, final String server_address)
    {
    	// A null body is ignored, and a null or empty server_address falls back to a built-in
    	// default address. The request starts from the UI thread, and the fixed request id lets
    	// both callbacks recognize it.
    	if (request_data == null)
    	{
    		return ;
    	}
    	
    	runOnUiThread(new Runnable() {

			@Override
			public void run()
			{				
				final int FAKE_REQUEST_ID_TRANSFER_TO_NATIVE = 1;
				
		        (new AsyncHttpPostJSONRequest(FAKE_REQUEST_ID_TRANSFER_TO_NATIVE, new AsyncHttpPostJSONRequest.Listener() {

					@Override
					public void onRequestSucceeded(int request_id, final String response_data)
					{
						switch (request_id)
						{
							case FAKE_REQUEST_ID_TRANSFER_TO_NATIVE:
								
								// Success reaches native on the GL thread after a 500 ms delay;
								// failure is queued right away with null data.
								runOnGlThreadDelayed(new Runnable() {

									@Override
									public void run()
									{
										nativeOnJSONPostRequestCompleted(true, response_data);
									}

								}, 500);
								
								break;

							default:
								break;
						
						}
					}

					@Override
					public void onRequestFailed(int request_id)
					{
						switch (request_id)
						{
							case FAKE_REQUEST_ID_TRANSFER_TO_NATIVE:
								
								runOnGlSurface(new Runnable() {

									@Override
									public void run()
									{
										nativeOnJSONPostRequestCompleted(false, null);
									}

								});
								
								break;

							default:
								break;
						}		
					}
				})).execute(
						(server_address == null || server_address.isEmpty()) ? "https://api.example/rest" : server_address, request_data);		         
			}

		});    	
    }
    
	public native void nativeOnJSONPostRequestCompleted(boolean is_successful, String response_data);
	
	// Show on screen server's scores for given game mode.
	public void showScore(int score_type, int world)
	{
		// Without internet nothing happens.
		if (!isInternetAvailable())
		{
			return ;
		}
    	
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
			}
		});

	}

	protected boolean inner_disable_scoreloop()
	{
		return false;
	}

    // Show on screen HeyZap view with given placement.
    public void showHeyZapView(String placement)
    {
    }

	public void loadInsideWebView(final WebView web_view, final String content, final String base_url)
	{
		setBannerVisible(false);
		
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (web_view != null)
				{
					web_view.setVisibility(View.VISIBLE);
					web_view.onResume();

					if (content == null)
					{
						return ;
					}

					String base_url_proper = (base_url != null && !base_url.isEmpty()) ?  base_url : getWritablePath();
					
					String file_slash_tag = "file://";
					if (!base_url_proper.startsWith(java.io.File.separator))
					{
						file_slash_tag += "/";
					}		
					
					base_url_proper = file_slash_tag + base_url_proper;
					if (!base_url_proper.endsWith(java.io.File.separator))
					{
						base_url_proper += java.io.File.separator;
					}
					
					// A null mime type makes the WebView treat the content as text/html, and
					// relative links resolve against the base URL.
					web_view.loadDataWithBaseURL(base_url_proper, content, null, "UTF-8", null);
				}
			}
		});
	}
		
	public void exitWebView(final WebView web_view)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Only a visible web view is closed. The URL is read before hiding so native
				// learns which page closed, and any error is swallowed.
				if (web_view != null && web_view.isShown())
				{
					try
					{
						final String url_to_close = web_view.getUrl();
						web_view.setVisibility(View.GONE);
						web_view.clearHistory();
						web_view.onPause();
						
						// The banner returns if native allows it, immersive mode is restored, then
						// native hears of the close on the GL thread.
						setBannerVisible(nativeJavaBannerAdsEnabled() && nativeShouldShowBannerCurrently());
						
						ensureFullScreenWithImmersiveNavBar(false);
						
						runOnGlSurface(new Runnable() {

							@Override
							public void run()
							{
								nativeWebViewClosed(url_to_close);
							}
						});
					}
					catch (Throwable t)
					{
					}
				}
			}
		});
	}
	
    // Called when web view closes.
	private native void nativeWebViewClosed(String url_closed);

	public boolean isWebViewShown(WebView web_view)
	{
		// null counts as not shown, and isShown also requires every ancestor to be visible.
		return (web_view != null) ? web_view.isShown() : false;
	}
	
	protected boolean inner_disable_ad_banner()
	{
		return false;
	}

	protected boolean inner_disable_web_view()
	{
		return false;
	}

	protected boolean inner_allow_rendering_on_pause()
	{
		return false;
	}

	public void setCrashlyticsCollectionEnabled(boolean isEnabled)
	{
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isEnabled);
	}

	public final boolean shouldMuteAds()
	{
		return nativeShouldMuteAds();
	}

	public void showSpookyFullscreenBanner(final String web_file_to_open)
	{
		// Works only for free versions with internet. A hidden web view loads the given file from
		// the game data path, such as "<data path>/promo/page.html". Whether or not a page was
		// opened, hideFullscreenInterstitials runs about 7 seconds later.
		if (!nativeIsFree() || !isInternetAvailable())
		{
			return ;
		}

		if ((m_webView != null) && (m_webView.getVisibility() != View.VISIBLE))
		{
			logAnalyticsEvent("fullscreenHouseBannerShown", "banner_url", web_file_to_open);

			final String param = "file://" + m_gameDataPath + "/" + web_file_to_open;
				
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (m_webView != null)
					{
						m_webView.loadUrl(param);					
						m_webView.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				Runnable hideBannerRunnable = new Runnable()
				{
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run()
							{
								GameActivityBaseCore.this.hideFullscreenInterstitials();
							}});
					}
					
				};
				
				// This handler belongs to the UI thread, because the enclosing runnable runs
				// there.
				Handler handler = new Handler();
				handler.postDelayed(hideBannerRunnable, 7000);
			}
		});
	}

	public static final String LOADING_TIME_TAG = "LOADING_TIME";

	public final synchronized boolean isSplashScreenVisible()
	{
		// Synchronized with hideSplashScreen, because drawFrame and updateBannerVisibility call
		// this from the GL thread while the UI thread may be hiding the splash.
		return (m_splashRelativeLayout != null) && (m_splashRelativeLayout.getVisibility() == View.VISIBLE);
	}
	
	public void disableAds()
	{
		// Only hides the banner, through setBannerVisible.
		setBannerVisible(false);
	}

	public void hideFullscreenInterstitials()
	{
	}
	
}
