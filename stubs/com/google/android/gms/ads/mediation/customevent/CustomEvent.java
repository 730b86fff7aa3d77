// Stand-in for the Google Mobile Ads SDK: a legacy custom event's lifecycle.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
