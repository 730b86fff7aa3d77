// Stand-in for the Google Mobile Ads SDK: the events of a banner that an adapter loaded.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
