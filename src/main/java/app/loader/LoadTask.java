/*
 * Runnable that carries the four load arguments to another thread and performs the load there.
 */
package app.loader;

import android.content.Context;

import com.google.android.gms.internal.ads.c30;
import com.google.android.gms.internal.ads.oa0;

import com.google.android.gms.ads.AdRequest;

public final class LoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final InterstitialAdLoadCallback callback;

    public LoadTask(final Context context, final String adUnitId, final AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // An IllegalStateException from the load is handed to the handler below with the tag
        // InterstitialAd.load instead of leaving run; other exceptions are not caught.
        try {
            (new c30(context, adUnitId)).f(adRequest.a(), callback);
        } catch (IllegalStateException e) {
            oa0.c(context).a(e, "InterstitialAd.load");
        }

    }
}
