// Stand-in for the ad SDK's interstitial loader (kept under its given name). Ad services are not
// rebuilt: every load answers "no fill" on the main thread, after the call has returned.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import app.loader.InterstitialAdLoadCallback;

public final class c30 {
    public c30(Context context, String adUnitId) {
    }

    public void f(AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.")));
    }
}
