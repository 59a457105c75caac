/*
 * Starts loading a full-screen ad for an ad unit and declares what a loaded ad must offer:
 * response info, a content callback, immersive mode and showing on an activity. load checks each
 * argument for null, requires the main thread, and then either queues a LoadTask or makes the same
 * load call directly.
 */
package app.loader;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.ads.c30;
import com.google.android.gms.internal.ads.fh0;
import com.google.android.gms.internal.ads.hv;
import com.google.android.gms.internal.ads.pt;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

import client.ClientConfig;

import com.google.android.gms.common.internal.Preconditions;

public abstract class AdLoader {
    public static void load(final Context context, final String adUnitId, final AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        // Each check throws with its message on a null argument, so nothing is loaded; the
        // main-thread check runs only after all four pass.
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
        Preconditions.checkNotNull(adRequest, "AdRequest cannot be null.");
        Preconditions.checkNotNull(callback, "LoadCallback cannot be null.");
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        pt.a(context);
        // When both flags are on, the load runs on a background executor.
        if (hv.i.e() && ClientConfig.flags().a(pt.ta)) {
            fh0.b.execute(new LoadTask(context, adUnitId, adRequest, callback));
        } else {
            // The direct path makes the same call as LoadTask.run but without its
            // IllegalStateException catch, so such an error reaches the caller of load.
            new c30(context, adUnitId).f(adRequest.a(), callback);
        }
    }

    public abstract ResponseInfo getResponseInfo();

    public abstract void setCallback(FullScreenContentCallback fullScreenCallback);

    public abstract void setImmersiveMode(boolean immersiveModeEnabled);

    public abstract void show(Activity activity);
}
