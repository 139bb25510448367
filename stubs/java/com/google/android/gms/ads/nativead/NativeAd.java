// Stand-in for the Mobile Ads SDK's NativeAd: placeholder assets built from the ad unit id (headline
// "Ad <unit id>", body, call to action, a 64x64 icon and a main image of one solid colour, 256x128
// for landscape media or 128x128 otherwise, two images when multiple are asked for); the paid event
// fires on its first impression, when its NativeAdView is shown.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {

        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final Image icon;
    private final List<Image> images = new ArrayList<>();
    private final MediaContent mediaContent;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded = false;

    /**
     * The real SDK hands out native ads only through its ad loader, while this constructor builds
     * one directly. Every asset is a placeholder, and each image is a solid bitmap whose colour
     * comes from the ad unit id's hash code.
     */
    public NativeAd(Context context, String adUnitId, NativeAdOptions options) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(adUnitId);
        int color = Color.rgb(64 + (adUnitId.hashCode() & 0x7f), 64 + ((adUnitId.hashCode() >> 8) & 0x7f),
                64 + ((adUnitId.hashCode() >> 16) & 0x7f));
        boolean landscape = options != null
                && options.getMediaAspectRatio() == NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE;
        icon = new Image(solidDrawable(context, 64, 64, color));
        int imageCount = (options != null && options.shouldRequestMultipleImages()) ? 2 : 1;
        for (int i = 0; i < imageCount; i++) {
            images.add(new Image(solidDrawable(context, landscape ? 256 : 128, 128, color)));
        }
        mediaContent = new MediaContent(images.get(0).getDrawable());
    }

    private static Drawable solidDrawable(Context context, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Body of ad " + adUnitId;
    }

    /**
     * Always "Open", where the real call to action comes from the advertiser.
     */
    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /**
     * Fires the paid event once, always with 1000 micros in USD, where the real SDK reports the
     * ad's own value.
     */
    void recordImpression() {
        if (impressionRecorded) return;
        impressionRecorded = true;
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue("USD", 1000));
        }
    }
}
