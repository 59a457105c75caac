/*
 * Callbacks a native mediation adapter uses to report loading, opening, closing and clicks, plus
 * image progress and the mapper holding the ad's assets. onAdImageLoaded gives the image together
 * with its URL, while onAdImageReady gives only the image.
 */
package app.mediation;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;

import com.google.android.gms.ads.AdError;

import formats.NativeFormatAd;

@Deprecated
public interface NativeAdListener {
    void onAdLoaded(MediationNativeAdapter mediationNativeAdapter);

    void onAdFailedToLoad(MediationNativeAdapter mediationNativeAdapter, AdError adError);

    void onAdOpened(MediationNativeAdapter mediationNativeAdapter);

    void onAdClosed(MediationNativeAdapter mediationNativeAdapter);

    void onAdImageLoaded(MediationNativeAdapter mediationNativeAdapter, NativeFormatAd icon, String url);

    void onAdMapped(MediationNativeAdapter mediationNativeAdapter, NativeAdMapper nativeAdMapper);

    void onAdImageReady(MediationNativeAdapter mediationNativeAdapter, NativeFormatAd image);

    void onAdClicked(MediationNativeAdapter mediationNativeAdapter);
}
