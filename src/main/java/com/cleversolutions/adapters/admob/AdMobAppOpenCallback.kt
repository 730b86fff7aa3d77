/*
 * Forwards the full-screen events of one shown app-open ad to the caller's AdCallback and passes
 * the adapter itself on show; AdMobAppOpenAdapter.show attaches it only when a callback was given.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.AdCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class AdMobAppOpenCallback(
    private val callback: AdCallback,
    private val adapter: AdMobAppOpenAdapter
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        callback.onClosed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
        // A missing AdMob error becomes the message "Unknown".
        callback.onShowFailed(adError?.message ?: "Unknown")
    }

    override fun onAdShowedFullScreenContent() {
        callback.onShown(adapter)
    }

}
