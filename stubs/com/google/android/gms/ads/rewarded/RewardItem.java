// Stand-in for the Google Mobile Ads SDK: the reward a user earned.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
