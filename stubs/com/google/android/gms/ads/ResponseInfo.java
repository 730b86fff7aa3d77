// Stand-in for the Google Mobile Ads SDK: who served a loaded ad. The stand-in serves only the network's own ads.
package com.google.android.gms.ads;

public final class ResponseInfo {
    ResponseInfo() {
    }

    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
