package app.loader;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the result of one interstitial load: the ad, or why there is none.
 */
public abstract class InterstitialAdLoadCallback {
    /**
     * Both methods do nothing by default, so a subclass overrides only the outcome it handles.
     */
    public void onAdLoaded(AdLoader interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
