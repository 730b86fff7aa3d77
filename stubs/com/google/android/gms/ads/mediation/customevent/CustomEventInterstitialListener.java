// Stand-in for the Google Mobile Ads SDK: the events of a legacy interstitial custom event.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();
}
