/*
 * Creates a myTarget interstitial on the main thread and loads it either from the unit's ad markup
 * or as a plain slot request. The ad is kept until disposeAd destroys it. SDK callbacks map to
 * loaded, failed, clicked, shown and closed events, and display also sends the unit's pending win
 * notice.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.InterstitialAd

/** Loads the won bid of the unit when one is given, else the slot's own ad; bills the bid on display. */
internal class MyTargetInterstitialAgent(
    private val slotId: Int,
    private val unit: MyTargetBiddingUnit?
) : MediationAgent(), InterstitialAd.InterstitialAdListener {

    private var interstitialAd: InterstitialAd? = null

    /**
     * The ad counts as cached only if the base state agrees and an ad object exists.
     */
    override fun isAdCached() = super.isAdCached() && interstitialAd != null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = InterstitialAd(slotId, context)
        ad.setListener(this)
        // The ad is stored before loading so that disposeAd can destroy an unfinished request.
        interstitialAd = ad
        val bidId = unit?.adMarkup
        // Null markup means a waterfall load on the slot id.
        if (bidId == null) ad.load() else ad.loadFromBid(bidId)
    }

    override fun showAd() {
        interstitialAd!!.show()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Destroying and clearing the ad makes isAdCached false until the next request.
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override fun onLoad(ad: InterstitialAd) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, ad: InterstitialAd) {
        onAdFailedToLoad(reason)
    }

    override fun onClick(ad: InterstitialAd) {
        onAdClicked()
    }

    override fun onDisplay(ad: InterstitialAd) {
        onAdShown()
        // The notice goes out only after the shown event, and only when a unit was given.
        unit?.sendPendingWinNotice()
    }

    override fun onDismiss(ad: InterstitialAd) {
        onAdClosed()
    }
}
