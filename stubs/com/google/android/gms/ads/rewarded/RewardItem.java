// Stand-in for Google Mobile Ads' RewardItem: the reward a user earns by watching an ad.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
