// Stand-in for Google Mobile Ads' RewardItem: the reward a video grants (never granted here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
