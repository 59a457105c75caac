// Stand-in for an ad SDK internal (kept under its given name): a second background-load flag.
package com.google.android.gms.internal.ads;

import client.ClientConfig;

public final class hv {
    public static final ClientConfig.Flag i = new ClientConfig.Flag(false);
}
