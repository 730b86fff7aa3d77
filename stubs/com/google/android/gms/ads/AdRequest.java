// Stand-in for the Google Mobile Ads SDK: an ad request (the stand-in reads nothing from it).
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
