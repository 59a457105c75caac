// Stand-in for Google Mobile Ads' VideoController: type only.
package com.google.android.gms.ads;

public final class VideoController {
}
