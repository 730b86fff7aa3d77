// Stand-in for the Google Mobile Ads SDK: the end of an adapter's initialization.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
