/*
 * Loads and shows a Pangle full-screen video for a unit id, optionally against a bid token.
 * requestAd asks for the orientation the current activity is in. The load callback stores the ad,
 * attaches this object as its interaction listener and reports it loaded. After that, show, click,
 * close and completion events are forwarded to the mediation base, and disposeAd only drops the
 * reference.
 */
package com.cleversolutions.adapters.pangle

import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

class PangleFullScreenVideoAgent(
    private val unitId: String,
    private val bidToken: String?
) : MediationAgent(),
    TTAdNative.FullScreenVideoAdListener,
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private var fullScreenVideoAd: TTFullScreenVideoAd? = null

    override fun disposeAd() {
        super.disposeAd()
        fullScreenVideoAd = null
    }

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override fun requestAd() {
        val activity = findActivity()
        // Landscape (2) is passed through, everything else is requested as portrait (1)
        val slot = AdSlot.Builder()
            .setCodeId(unitId)
            .setOrientation(if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)
            .withBid(bidToken)
        TTAdSdk.getAdManager().createAdNative(activity)
            .loadFullScreenVideoAd(slot.build(), this)
    }

    override fun showAd() {
        // Valid only after onFullScreenVideoAdLoad has stored an ad; otherwise the non-null
        // assertion throws.
        fullScreenVideoAd!!.showFullScreenVideoAd(findActivity())
    }

    override fun isAdCached(): Boolean {
        // Needs both the base state and a stored ad, so this is false after disposeAd.
        return super.isAdCached() && fullScreenVideoAd != null
    }

    // Base callbacks
    override fun onError(code: Int, message: String?) {
        onAdFailedToLoad("$message Code: $code", if (code == -16) 5f else -1f)
    }

    // Ad Loading callbacks
    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        fullScreenVideoAd = ad
        // Attached before onAdLoaded reports readiness, so the ad already has its listener when a
        // show can first be requested.
        ad.setFullScreenVideoAdInteractionListener(this)
        onAdLoaded()
    }

    /**
     * Caching and skip events are ignored; load success is reported only from
     * onFullScreenVideoAdLoad.
     */
    override fun onFullScreenVideoCached() {

    }

    // Callback when ad is closed
    override fun onAdClose() {
        onAdClosed()
    }

    // Callback when ad is shown
    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdVideoBarClick() {
        onAdClicked()
    }

    override fun onSkippedVideo() {

    }

    override fun onVideoComplete() {
        onAdCompleted()
    }
}
