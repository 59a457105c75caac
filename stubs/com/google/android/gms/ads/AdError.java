// Stand-in for Google Mobile Ads' AdError: an error code; the message is not kept.
package com.google.android.gms.ads;

public class AdError {
    private final int code;

    public AdError(int code, String message) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
