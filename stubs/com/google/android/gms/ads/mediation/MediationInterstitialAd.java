// Stand-in for the Google Mobile Ads SDK: an interstitial ad that an adapter loaded.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
