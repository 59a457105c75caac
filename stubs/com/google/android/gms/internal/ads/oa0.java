// Stand-in for the ad SDK's crash reporter (kept under its given name): it logs what it is given.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class oa0 {
    private static final oa0 REPORTER = new oa0();

    public static oa0 c(Context context) {
        return REPORTER;
    }

    public void a(Throwable thrown, String tag) {
        Log.w("Ads", tag, thrown);
    }
}
