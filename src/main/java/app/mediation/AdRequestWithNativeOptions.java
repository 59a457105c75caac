/*
 * Mediation ad request that carries native ad options alongside the common fields set up by
 * AdRequestBase.
 */
package app.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.lw;

public class AdRequestWithNativeOptions extends AdRequestBase {

    private final lw nativeOptions;

    /**
     * The first ten parameters go to the base constructor in order; only the last one, the native
     * options, is kept in this class.
     */
    public AdRequestWithNativeOptions(Context context, String adUnitId, Bundle serverParameters, Bundle mediationExtras, boolean isDesignedForChildren, Location lastKnownLocation, int maxAdContentRating, int tagForChildDirectedTreatment, String ucataTagType, String neighboringContentUrls, lw nativeOptions) {
        super(context, adUnitId, serverParameters, mediationExtras, isDesignedForChildren, lastKnownLocation, maxAdContentRating, tagForChildDirectedTreatment, ucataTagType, neighboringContentUrls);
        this.nativeOptions = nativeOptions;
    }

}
