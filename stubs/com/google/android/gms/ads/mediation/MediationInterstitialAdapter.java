// Stand-in for Google Mobile Ads' MediationInterstitialAdapter: a mediation adapter type, type only.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdapter {
}
