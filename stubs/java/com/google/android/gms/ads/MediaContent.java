// Stand-in for the Mobile Ads SDK's MediaContent: a native ad's main image, never a video.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public class MediaContent {

    private final Drawable mainImage;

    public MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }

    /**
     * Always false here; real native ads may carry video.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        if (mainImage == null || mainImage.getIntrinsicHeight() <= 0) return 0.0f;
        return (float) mainImage.getIntrinsicWidth() / mainImage.getIntrinsicHeight();
    }

    public Drawable getMainImage() {
        return mainImage;
    }
}
