// Stand-in for Google Mobile Ads' AdSize: a banner's height in dp; the width is not kept.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    /**
     * A banner as wide as asked: about 15% of that width tall, between 50 and 90 dp, and no taller
     * than 15% of the screen's height in the current orientation (but never under 50 dp).
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeightDp = Math.round(dm.heightPixels / dm.density);
        int height = Math.min(90, Math.min(Math.round(width * 0.15f), Math.round(screenHeightDp * 0.15f)));
        return new AdSize(width, Math.max(50, height));
    }

    /** An inline banner of the given width that may grow up to the given height. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
