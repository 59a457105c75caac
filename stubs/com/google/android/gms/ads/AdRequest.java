// Stand-in for Google Mobile Ads' AdRequest: ad services are not rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {
    /** The request in the form the SDK's internal loaders take. */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
