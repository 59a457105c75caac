// Stand-in for Google Mobile Ads' ResponseInfo: type only, no ad is ever loaded here.
package com.google.android.gms.ads;

public final class ResponseInfo {
}
