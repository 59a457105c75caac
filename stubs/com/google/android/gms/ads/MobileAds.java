// Stand-in for Google Mobile Ads' MobileAds: the SDK entry point; there is no ad service to start here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Starts nothing and shows nothing. */
    public static void initialize(Context context) {
    }

    /** No ad ever plays sound here, so the volume is ignored. */
    public static void setAppVolume(float volume) {
    }
}
