/*
 * Mediation ad request that adds an ad size to the common fields that AdRequestBase holds. The
 * remaining parameters go to the base constructor in the same order, with adSize left out.
 */
package app.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

public class AdRequestWithAdSize extends AdRequestBase {

    private final AdSize adSize;

    /**
     * adSize sits between ucataTagType and neighboringContentUrls here, but only this class keeps
     * it.
     */
    public AdRequestWithAdSize(Context context, String adUnitId, Bundle serverParameters, Bundle mediationExtras, boolean isDesignedForChildren, Location lastKnownLocation, int maxAdContentRating, int tagForChildDirectedTreatment, String ucataTagType, AdSize adSize, String neighboringContentUrls) {
        super(context, adUnitId, serverParameters, mediationExtras, isDesignedForChildren, lastKnownLocation, maxAdContentRating, tagForChildDirectedTreatment, ucataTagType, neighboringContentUrls);
        this.adSize = adSize;
    }
}
