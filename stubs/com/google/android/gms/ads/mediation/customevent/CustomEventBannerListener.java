// Stand-in for the Google Mobile Ads SDK: the events of a legacy banner custom event.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
    void onAdLoaded(View view);
}
