/*
 * Adapts InMobi interstitials to MediationAgent. It creates an InMobiInterstitial tied to a
 * private listener, loads it directly or through the preload made for a bid, shows it, and maps
 * the SDK's display events to the agent's lifecycle callbacks. In bidding, prepareBid fetches
 * first and onRequestMainThread then loads the preloaded ad. An ad counts as ready only when both
 * the base agent and the SDK object say it is.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

internal class InMobiInterstitialAgent(
    private val placementId: Long,
    unit: InMobiBiddingUnit?
) : MediationAgent(), InMobiBiddingUnit.BiddingAgent {

    private val listener = InterstitialListener(unit)
    private var interstitial: InMobiInterstitial? = null

    fun createInterstitial(activity: Activity): InMobiInterstitial {
        val interstitial = InMobiInterstitial(activity, placementId, listener)
        this.interstitial = interstitial
        interstitial.setExtras(InMobiUtils.buildExtras(this))
        return interstitial
    }

    override fun prepareBid(context: Context, bidding: InMobiBiddingUnit) {
        // When the caller's context is already an Activity it is used; otherwise findActivity
        // supplies one.
        val interstitial = interstitial ?: createInterstitial(if (context is Activity) context else findActivity())
        interstitial.preloadManager.preload()
    }

    override fun showAd() {
        // This throws if no interstitial was created, or if it was called after disposeAd.
        interstitial!!.show()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Here only the reference is dropped; unlike the banner agent, no destroy call is made.
        interstitial = null
    }

    override fun onRequestMainThread() {
        val interstitial = interstitial ?: createInterstitial(findActivity())
        // A bidding request loads the ad that was preloaded for the bid
        if (listener.unit == null) interstitial.load()
        else interstitial.preloadManager.load()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun getVersionInfo(): String {
        return InMobiSdk.getVersion()
    }

    /**
     * The ad counts as cached only while an interstitial object exists.
     */
    override fun isAdCached() = super.isAdCached() && interstitial != null
    /**
     * The SDK's own isReady is also consulted; a null interstitial gives false.
     */
    override fun isAdReady() = super.isAdReady() && interstitial?.isReady() == true
    /**
     * Showing is never attempted without a network connection.
     */
    override fun isShowWithoutNetwork(): Boolean = false

    private inner class InterstitialListener(
        val unit: InMobiBiddingUnit?
    ) : InterstitialAdEventListener() {

        override fun onAdLoadSucceeded(ad: InMobiInterstitial, params: AdMetaInfo) {
            onAdLoaded()
        }

        override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
            InMobiUtils.reportLoadFailure(this@InMobiInterstitialAgent, status)
        }

        override fun onAdFetchSuccessful(ad: InMobiInterstitial, info: AdMetaInfo) {
            unit?.onBidLoaded(this@InMobiInterstitialAgent, info)
        }

        override fun onAdFetchFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
            unit?.onBidFailed(this@InMobiInterstitialAgent, status)
        }

        override fun onAdClicked(ad: InMobiInterstitial, params: MutableMap<Any, Any>) {
            this@InMobiInterstitialAgent.onAdClicked()
        }

        override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: MutableMap<Any, Any>) {
            // Unlocked rewards are reported as the ad being completed.
            onAdCompleted()
        }

        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            // The SDK gives no reason here, so a fixed "Internal" message is used.
            showFailed("Internal")
        }

        override fun onAdDismissed(ad: InMobiInterstitial) {
            onAdClosed()
        }

        override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
            onAdShown()
        }
    }
}
