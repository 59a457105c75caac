/*
 * Carries the data of one mediated ad request: the constructor takes every value at once and keeps
 * each in a final field, so an instance cannot change after it is built.
 */
package app.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Request data shared by every mediated ad format.
 */
public class AdRequestBase {

    private final Context context;
    private final String adUnitId;
    /**
     * Both Bundles are kept by reference and not copied, so later changes the caller makes to them
     * show through here.
     */
    private final Bundle serverParameters;
    private final Bundle mediationExtras;
    private final boolean isDesignedForChildren;
    private final Location lastKnownLocation;
    private final int maxAdContentRating;
    private final int tagForChildDirectedTreatment;
    private final String ucataTagType;
    private final String neighboringContentUrls;

    /**
     * Each argument is stored exactly as given, with no null or range check.
     */
    public AdRequestBase(Context context, String adUnitId, Bundle serverParameters, Bundle mediationExtras, boolean isDesignedForChildren, Location lastKnownLocation, int maxAdContentRating, int tagForChildDirectedTreatment, String ucataTagType, String neighboringContentUrls) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
        this.isDesignedForChildren = isDesignedForChildren;
        this.lastKnownLocation = lastKnownLocation;
        this.maxAdContentRating = maxAdContentRating;
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.ucataTagType = ucataTagType;
        this.neighboringContentUrls = neighboringContentUrls;
    }
}
