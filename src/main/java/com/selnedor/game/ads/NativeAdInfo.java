/*
 * Holds one native ad's text fields, star rating, media aspect ratio, view bridges and image
 * buffers. clear resets every field to its default and first clears any held image buffers.
 */
package com.selnedor.game.ads;

import com.selnedor.game.util.ImageBuffer;
import com.selnedor.game.util.view.NativeViewBridgeInterface;

import java.util.ArrayList;

public class NativeAdInfo {

  //============================================================
  // Constants
  //============================================================

  public static final String PROVIDER_FACEBOOK = "f";
  public static final String PROVIDER_MYTARGET = "m";
  public static final String PROVIDER_GOOGLE = "g";

  //============================================================
  // Methods
  //============================================================

  public static int      getMaxNativeBannerImageSize(String provider) { return  PROVIDER_GOOGLE.equals(provider) ? 512 : 1024; }
  /**
   * Lower size bound paired with getMaxNativeBannerImageSize, which gives 512 for the Google
   * provider code and 1024 for any other value, including null.
   */
  public static int      getMinNativeBannerImageSize() { return 128; }

  //============================================================
  // Variables
  //============================================================

  public float stars = 0.0f;
  /**
   * Media width divided by height; it starts at 0 and clear resets it to 0.
   */
  public float video_aspect_x_to_y = 0.0f;

  public String body = null;
  public String price = null;
  public String title = null;
  public String subtitle = null;
  public String provider = null;
  public String call_to_action = null;
  public String social_context = null;
  public String filtered_out_reason = null;

  public NativeViewBridgeInterface    ad_view_bridge = null;
  public NativeViewBridgeInterface    media_view_bridge = null;

  public ImageBuffer                  icon = null;
  public ArrayList<ImageBuffer>       images = null;

  //============================================================
  // Methods
  //============================================================

  public void clear() {
    stars = 0.0f;
    video_aspect_x_to_y = 0.0f;
    body = null;
    price = null;
    title = null;
    subtitle = null;
    provider = null;
    call_to_action = null;
    social_context = null;
    filtered_out_reason = null;
    ad_view_bridge = null;
    media_view_bridge = null;
    // Each buffer is cleared before its reference is dropped.
    if (icon != null) {
      icon.clear();
      icon = null;
    }
    // Null entries in the list are skipped.
    if (images != null) {
      for (ImageBuffer image : images)
        if (image != null)
          image.clear();
      images = null;
    }
  }
}
