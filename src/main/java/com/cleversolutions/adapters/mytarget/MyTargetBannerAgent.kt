/*
 * Builds a myTarget banner view on the main thread, sized by loadedSizeIndex, and loads it either
 * from the unit's ad markup or as a plain slot request. View callbacks are forwarded as loaded,
 * failed and clicked events. resume forwards to the unit's pending win notice, and disposeAd hands
 * the view to the main thread for destruction.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.my.target.ads.MyTargetView

/** Loads the won bid of the unit when one is given, else the slot's own ad. */
internal class MyTargetBannerAgent(
    private val slotId: Int,
    private val unit: MyTargetBiddingUnit?
) : MediationBannerAgent(), MyTargetView.MyTargetViewListener {

    override var view: MyTargetView? = null

    override fun requestAd() {
        // All view work is deferred to onRequestMainThread, which runs on the main thread.
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val view = MyTargetView(context)
        view.setSlotId(slotId)
        view.setAdSize(
            when (loadedSizeIndex) {
                1 -> MyTargetView.AdSize.ADSIZE_728x90
                2 -> MyTargetView.AdSize.ADSIZE_300x250
                else -> MyTargetView.AdSize.ADSIZE_320x50
            }
        )
        view.setListener(this)
        view.layoutParams = createLayoutParams()
        // The view is stored before loading, so disposeAd can destroy it even if the load never
        // calls back.
        this.view = view
        val bidId = unit?.adMarkup
        // With no unit, or a unit without markup, the slot loads its own ad.
        if (bidId == null) view.load() else view.loadFromBid(bidId)
    }

    override fun onLoad(view: MyTargetView) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, view: MyTargetView) {
        onAdFailedToLoad(reason)
    }

    override fun onClick(view: MyTargetView) {
        onAdClicked()
    }

    /** The container resumes the banner when it shows it: the won bid is billed then. */
    override fun resume() {
        super.resume()
        // The unit may be null, in which case no notice is sent.
        unit?.sendPendingWinNotice()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The reference is dropped only after destruction has been handed to the main thread.
        destroyMainThread(view)
        view = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Only a MyTargetView target is destroyed here.
        if (target is MyTargetView) target.destroy()
    }
}
