// Stand-in type for the ad SDK's native ad options parcel (kept under its given name); type only.
package com.google.android.gms.internal.ads;

public final class lw {
}
