// Stand-in for the Google Mobile Ads SDK: the events of a interstitial that an adapter loaded.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
}
