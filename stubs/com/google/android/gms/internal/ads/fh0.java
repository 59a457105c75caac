// Stand-in for an ad SDK internal (kept under its given name): the background executor.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class fh0 {
    public static final Executor b = Executors.newSingleThreadExecutor();
}
