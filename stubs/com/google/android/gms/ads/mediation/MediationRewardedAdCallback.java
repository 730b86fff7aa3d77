// Stand-in for the Google Mobile Ads SDK: the events of a rewarded ad that an adapter loaded.
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAdCallback extends MediationAdCallback {
}
