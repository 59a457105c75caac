/*
 * Callbacks an interstitial mediation adapter uses to report loading, showing, opening and
 * closing. A load failure arrives as a bare error code, while a failure to show comes with an
 * AdError.
 */
package app.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

import com.google.android.gms.ads.AdError;

@Deprecated
public interface InterstitialListener {
    @Deprecated
    void onAdFailedToLoadWithCode(MediationInterstitialAdapter mediationInterstitialAdapter, int errorCode);

    void onAdFailedToShow(MediationInterstitialAdapter adapter, AdError adError);

    void onAdLoaded(MediationInterstitialAdapter mediationInterstitialAdapter);

    void onAdOpened(MediationInterstitialAdapter mediationInterstitialAdapter);

    void onAdClosed(MediationInterstitialAdapter mediationInterstitialAdapter);
}
