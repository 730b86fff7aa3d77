// Stand-in for the Google Mobile Ads SDK: the events of an ad that an adapter loaded.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();

    void onAdClosed();
}
