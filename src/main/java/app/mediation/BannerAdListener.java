/*
 * Callbacks a banner mediation adapter uses to report its load result and user actions, each
 * naming the adapter that fired it; onAdCustomEvent passes an event name and its data as strings.
 */
package app.mediation;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

import com.google.android.gms.ads.AdError;

@Deprecated
public interface BannerAdListener {
    void onAdLoaded(MediationBannerAdapter mediationBannerAdapter);

    void onAdFailedToLoad(MediationBannerAdapter mediationBannerAdapter, AdError adError);

    void onAdOpened(MediationBannerAdapter mediationBannerAdapter);

    void onAdClosed(MediationBannerAdapter mediationBannerAdapter);

    void onAdClicked(MediationBannerAdapter mediationBannerAdapter);

    void onAdCustomEvent(MediationBannerAdapter mediationBannerAdapter, String eventName, String eventData);
}
