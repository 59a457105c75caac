// Stand-in for an ad SDK internal (kept under its given name): the background-load flag.
package com.google.android.gms.internal.ads;

import android.content.Context;

import client.ClientConfig;

public final class pt {
    public static final ClientConfig.Flag ta = new ClientConfig.Flag(false);

    /** Readies the flags for this context; the stand-in's flags need nothing. */
    public static void a(Context context) {
    }
}
