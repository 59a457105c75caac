// Stand-in for Google Mobile Ads' MediationNativeAdapter: a mediation adapter type, type only.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdapter {
}
