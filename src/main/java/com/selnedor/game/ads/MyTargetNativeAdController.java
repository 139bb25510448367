/*
 * Runs one native ad placement from loading through to display. The constructor builds the SDK ad
 * object and registers a listener. requestAd clears the current state and calls into that object
 * from a background task. When the load callback fires, it records the time and starts a second
 * task. That task runs the game's native content filter and builds a NativeAdInfo, which
 * onPostExecute publishes under syncLock before reporting the load. isAdReady treats an ad older
 * than 30 minutes as stale and requests a new one; getInfo first attaches a hidden layout on the
 * UI thread and waits up to 500 ms for it.
 */
package com.selnedor.game.ads;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.my.target.g;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.AsyncTask;
import com.selnedor.game.util.ImageBuffer;
import com.selnedor.game.util.view.NativeViewBridge;

import java.util.ArrayList;

public class MyTargetNativeAdController extends MyTargetAdController {
  private static final String TAG = MyTargetNativeAdController.class.getName();

  /**
   * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. isAdReady compares this against the time
   * since onLoad.
   */
  public static final double AD_EXPIRATION_TIME_MILLIS_THRESHOLD = 30 * 60 * 1000;
  /**
   * Both size bounds go to ImageBuffer.convert for the icon and for the main image alike; the
   * upper bound uses provider key "m", the same key fillInfo stores as provider.
   */
  private static final int MIN_SIZE_THRESHOLD = NativeAdInfo.getMinNativeBannerImageSize();
  private static final int MAX_SIZE_THRESHOLD = NativeAdInfo.getMaxNativeBannerImageSize("m");

  private NativeAd nativeAd = null;
  private NativeAdInfo m_native_ad_info = null;
  /**
   * m_is_ad_ready becomes true only in onPostExecute and only when non-null info was published;
   * the timestamp is set in onLoad and reset to 0 by cleanup.
   */
  private boolean m_is_ad_ready = false;
  private double m_native_ad_loaded_timestamp = 0;
  /**
   * Guards publishing in onPostExecute and reading in getInfo; invalidate, cleanup and isAdReady
   * do not take it.
   */
  private Object syncLock = new Object();
  private final boolean m_allow_vert_banners;


  public MyTargetNativeAdController(MyTargetSDKSupport myTargetSdkSupport, int placement, boolean allow_vert_banners) {
    super(myTargetSdkSupport, placement);
    invalidate();
    m_allow_vert_banners = allow_vert_banners;

    // A failure here is only logged and can leave nativeAd null, which requestAd, terminate and
    // createAdView check before use.
    try {
      nativeAd = new NativeAd(m_placement, m_mytarget_sdk_support.accessGameActivity());
      nativeAd.i(new NativeAd.b_2() {
        @Override
        public void onLoad(NativeAd ad) {
          // A null ad clears the state without any error report, unlike onNoAd.
          if ( ad == null ) {
            Log.i(TAG, "Native ad failed to load: ad is null");
            invalidate();
          } else {
            Log.i(TAG, "Native ad loaded.");
            // The expiry clock starts when the ad arrives, before filtering and conversion, so the
            // time spent processing counts toward the 30 minutes.
            m_native_ad_loaded_timestamp = System.currentTimeMillis();
            new NativeAdLoadedProcessingAsyncTask(ad).execute();
          }
        }


        @Override
        public void onNoAd(String reason, NativeAd ad) {
          Log.i(TAG, "Native ad failed to load: " + reason);
          // The support object logs the reason and notifies native code. The state is not touched
          // here because requestAd already cleared it.
          if (m_mytarget_sdk_support != null)
            m_mytarget_sdk_support.onError(reason, m_placement);
        }

        @Override
        public void onShow(NativeAd ad) {

        }

        @Override
        public void onVideoComplete(NativeAd ad) {

        }

        @Override
        public void onClick(NativeAd nativeAd) {
          if (m_mytarget_sdk_support != null)
            m_mytarget_sdk_support.onAdClicked(m_placement);
        }

        @Override
        public void onVideoPause(NativeAd ad) {

        }

        @Override
        public void onVideoPlay(NativeAd ad) {

        }
      });

      nativeAd.h(true);

    } catch (Throwable t) {
      Log.e(TAG, "Error in MyTargetNativeAdController constructor: " + t.getLocalizedMessage());
    }
  }


  private void cleanup() {
    invalidate();
    m_native_ad_loaded_timestamp = 0;
  }


  /**
   * The filter call and the bitmap conversion run in doInBackground; the result, possibly null, is
   * handed to onPostExecute.
   */
  private class NativeAdLoadedProcessingAsyncTask extends AsyncTask<Void, NativeAdInfo> {
    private final NativeAd ad;

    public NativeAdLoadedProcessingAsyncTask(NativeAd ad) {
      this.ad = ad;
    }

    protected NativeAdInfo doInBackground(Void... v) {
      if (m_mytarget_sdk_support != null) {
        if (ad == null)
          return null;

        String filtered_out_reason = checkIfAdIsAllowed(ad);
        // An empty reason means the ad is allowed. A filtered ad is dropped in release builds but
        // kept in debug builds, with its reason stored in the info.
        if (!filtered_out_reason.isEmpty() && !RuntimeConfiguration.IS_DEBUG)
          return null;

        return fillInfo(ad, filtered_out_reason);
      } else
        return null;
    }

    protected void onPostExecute(NativeAdInfo info) {
      synchronized (syncLock) {
        // Clearing first means a null result leaves no earlier info behind.
        invalidate();
        m_native_ad_info = info;
        m_is_ad_ready = (m_native_ad_info != null);

        // Filtered or failed ads produce no callback at all, so native code hears only about
        // usable ads.
        if (m_is_ad_ready)
          m_mytarget_sdk_support.onAdLoaded(m_placement);
      }
    }
  }


  /**
   * Only gathers the inputs; the decision comes from the activity's native check, and an empty
   * result means allowed. A null ad also yields an empty string.
   */
  private String checkIfAdIsAllowed(NativeAd ad) {
    if (ad == null)
      return "";

    String text = "";
    int image_width = 0, image_height = 0;

    // collect the ad text and image size for the native filter
    try {
      NativePromoBanner banner = ad.b();

      // The texts are joined with spaces; store-type banners get two further fields appended.
      text = banner.d() + " " + banner.c() + " " + banner.a() + " " + banner.j();
      if (banner.g().equals("store"))
        text += banner.b() + " " + banner.i();

      g bitmap_holder = banner.f();

      // Dimensions are passed only when vertical banners are disallowed; otherwise the check
      // receives 0 x 0.
      if (!m_allow_vert_banners && bitmap_holder != null) {
        image_width = bitmap_holder.d();
        image_height = bitmap_holder.b();
      }
    } catch (Throwable t) {
      Log.e(TAG, "Error in checkIfAdIsAllowed(): " + t.getLocalizedMessage());
      // After an error the text is reset, but any dimensions already read are kept and the native
      // check still runs.
      text = "";
    }

    return m_mytarget_sdk_support.accessGameActivity()
            .nativeCheckIfAdIsAllowed(text, image_width, image_height, 0.0f, m_allow_vert_banners, "MT");
  }


  /**
   * A null bitmap yields null instead of a converted buffer.
   */
  private ImageBuffer convertToImageBuffer(Bitmap bitmap, boolean preserve_aspect_ratio) {
    if (bitmap == null)
      return null;
    else
      return ImageBuffer.convert(bitmap, MIN_SIZE_THRESHOLD, MAX_SIZE_THRESHOLD, preserve_aspect_ratio);
  }


  /**
   * Returns a list with zero or one element, never null, so a missing image becomes an empty list.
   */
  private ArrayList<ImageBuffer> convertToImageBufferList(Bitmap bitmap, boolean preserve_aspect_ratio) {
    ArrayList<ImageBuffer> ret_val = new ArrayList<ImageBuffer>(1);
    ImageBuffer ib = convertToImageBuffer(bitmap, preserve_aspect_ratio);
    if (ib != null)
      ret_val.add(ib);

    return ret_val;
  }


  private NativeAdInfo fillInfo(NativeAd ad, String filtered_out_reason) {
    if (ad == null)
      return null;

    try {
      NativePromoBanner banner = ad.b();
      NativeAdInfo ret_val = new NativeAdInfo();

      ret_val.provider = "m";
      ret_val.filtered_out_reason = filtered_out_reason;
      ret_val.title = banner.j();
      ret_val.body = banner.d();
      ret_val.call_to_action = banner.c();
      ret_val.social_context = banner.a();
      ret_val.icon = convertToImageBuffer(banner.e() != null ? banner.e().h() : null, false);
      // The main image keeps its aspect ratio; the icon does not. Either may be missing.
      ret_val.images = convertToImageBufferList(banner.f() != null ? banner.f().h() : null, true);

      // Store-type ads also get a star rating and a subtitle. The subtitle is the first field,
      // followed by ", " and the second field when that one is not null.
      if (banner.g().equals("store")) {
        ret_val.stars = banner.h();
        ret_val.subtitle = banner.b();
        if (banner.i() != null)
          ret_val.subtitle += ", " + banner.i();
      }

      return ret_val;
    } catch (Throwable t) {
      Log.e(TAG, "Error in fillInfo(): " + t.getLocalizedMessage());
      return null;
    }
  }


  /**
   * Leaves the load timestamp alone; cleanup resets that as well.
   */
  private void invalidate() {
    m_is_ad_ready = false;
    m_native_ad_info = null;
  }


  /**
   * createAdView runs on the calling thread and can block it for up to 500 ms. It receives the
   * info read without the lock, and the lock is taken only for the return.
   */
  public final NativeAdInfo getInfo() {
    createAdView(m_native_ad_info);
    synchronized (syncLock) {
      return m_native_ad_info;
    }
  }


  @Override
  public boolean isAdReady() {
    try {
      if (m_is_ad_ready) {
        // Example: an ad loaded at time T is still ready at T + 1,800,000 ms and expired 1 ms
        // later. requestAd then clears the state, so later calls return false until a new load is
        // published.
        if ((System.currentTimeMillis() - m_native_ad_loaded_timestamp) > AD_EXPIRATION_TIME_MILLIS_THRESHOLD) {
          Log.w(TAG, "Native ad expired.");
          requestAd();
          return false;
        }
        return true;
      } else
        return false;
    } catch (Throwable t) {
      Log.e(TAG, "Error in isAdReady(): " + t.getLocalizedMessage());
      return false;
    }
  }


  @Override
  public void requestAd() {
    // The logged time covers only cleanup and scheduling, not the background call.
    long now1 = System.currentTimeMillis();
    // Clearing before scheduling makes isAdReady return false for the whole reload.
    cleanup();
    new AsyncTask<Void, Void>() {
      @Override
      protected Void doInBackground(Void... v) {
        if (nativeAd != null) {
          try {
            nativeAd.e();
          } catch (Throwable t) {
            Log.e(TAG, "Error in requestAd(): " + t.getLocalizedMessage());
          }
        }
        return null;
      }
    }.execute();

    Log.v(TAG, "requestAd() -> " + (System.currentTimeMillis() - now1) + "ms");
  }


  @Override
  public void show() {
  }


  @Override
  public void terminate() {
    try {
      if (m_mytarget_sdk_support != null) {
        // The info is taken now, because cleanup() below clears it before the UI work runs.
        final NativeAdInfo info = m_native_ad_info;

        m_mytarget_sdk_support.accessGameActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (nativeAd != null)
              nativeAd.j();

            if (info != null) {
              if (info.ad_view_bridge != null)
                info.ad_view_bridge.destroy();
            }
          }
        });
      }
    } catch (Throwable t) {
      Log.e(TAG, "Error in terminate(): " + t.getLocalizedMessage());
    }

    // Runs right after posting the UI work, which destroys the view bridge of the info taken above.
    cleanup();
  }


  /**
   * The UI work is posted, and the caller then waits on the Runnable's own monitor. Inside the
   * Runnable, this is that object, so its notify wakes the caller once the work ends; otherwise
   * the wait times out after 500 ms. An interrupt ends the wait silently.
   */
  private void createAdView(NativeAdInfo info) {
    if (info != null) {
      Runnable uiOperation = new Runnable() {
        public void run() {
          try {
            if (nativeAd != null)
              nativeAd.j();

            // The layout of an earlier call is removed before a new one takes its place.
            if (info.ad_view_bridge != null)
              info.ad_view_bridge.destroy();

            LinearLayout layout = new LinearLayout(m_mytarget_sdk_support.accessGameActivity());
            // The new bridge is stored on the shared info object, so terminate later destroys the
            // most recent one.
            info.ad_view_bridge = new NativeViewBridge(m_mytarget_sdk_support.accessGameActivity(), layout);

            // A 1 x 1 pixel layout aligned left, placed in the content view before it is passed to
            // the ad object.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1, Gravity.LEFT);
            layout.setLayoutParams(params);
            layout.setBackgroundColor(0x0FF000);

            layout.removeAllViews();
            m_mytarget_sdk_support.accessGameActivity().addContentView(layout, params);
            nativeAd.f(layout);
          } catch (Throwable t) {
            Log.e(TAG, "Error in createAdView(): " + t.getLocalizedMessage());
          }

          // Reached after an exception too, because the catch does not return, so the caller never
          // waits the full timeout on failure.
          synchronized (this) {
            notify();
          }
        }
      };

      // wait up to 500 ms for the view to be created on the UI thread
      synchronized (uiOperation) {
        m_mytarget_sdk_support.accessGameActivity().runOnUiThread(uiOperation);
        try {
          uiOperation.wait(500);
        } catch (InterruptedException e) {
        }
      }
    }
  }
}
