/*
 * Creates a myTarget rewarded ad on the main thread and loads it either from the unit's ad markup
 * or as a plain slot request. SDK callbacks become loaded, failed, clicked, shown, completed and
 * closed events. Display also sends the unit's pending win notice, and disposeAd destroys the ad.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.RewardedAd

/** Rewarded video: loads the won bid of the unit when one is given, else the slot's own ad; bills the bid on display. */
internal class MyTargetVideoAgent(
    private val slotId: Int,
    private val unit: MyTargetBiddingUnit?
) : MediationAgent(), RewardedAd.RewardedAdListener {

    private var rewardedAd: RewardedAd? = null

    /**
     * Both the base state and a live ad object are required for the ad to count as cached.
     */
    override fun isAdCached() = super.isAdCached() && rewardedAd != null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = RewardedAd(slotId, context)
        ad.setListener(this)
        // The ad is stored before loading so that disposeAd can destroy an unfinished request.
        rewardedAd = ad
        val bidId = unit?.adMarkup
        // Null markup means a waterfall load on the slot id.
        if (bidId == null) ad.load() else ad.loadFromBid(bidId)
    }

    override fun showAd() {
        rewardedAd!!.show()
    }

    override fun disposeAd() {
        super.disposeAd()
        rewardedAd?.destroy()
        rewardedAd = null
    }

    override fun onLoad(ad: RewardedAd) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, ad: RewardedAd) {
        onAdFailedToLoad(reason)
    }

    override fun onClick(ad: RewardedAd) {
        onAdClicked()
    }

    override fun onDisplay(ad: RewardedAd) {
        onAdShown()
        // The notice is sent after the shown event, and only when a unit was given.
        unit?.sendPendingWinNotice()
    }

    override fun onReward(ad: RewardedAd) {
        // The reward callback is reported as completion.
        onAdCompleted()
    }

    override fun onDismiss(ad: RewardedAd) {
        onAdClosed()
    }
}
