// Stand-in for the Google Mobile Ads SDK: a rewarded ad that an adapter loaded.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
