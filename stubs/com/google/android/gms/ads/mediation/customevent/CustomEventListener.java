// Stand-in for the Google Mobile Ads SDK: the events of a legacy custom event.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventListener {
    void onAdFailedToLoad(AdError error);

    void onAdOpened();

    void onAdClosed();
}
