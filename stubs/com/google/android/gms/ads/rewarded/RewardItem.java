// Stand-in for Google Mobile Ads' RewardItem: the reward of a rewarded ad; type only.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
