package com.cleversolutions.adapters.admob

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.customevent.CustomEventListener

/**
 * Joins the AEvent custom event of AdMob's own mediation to the AdMob bidding unit of each ad type
 * (1, 2, 4). The custom event's parameter carries the price of its line; the event fills, which stops
 * AdMob's waterfall, only when the unit finds that price below its floor.
 */
object AdMobHelper {
    private val bridges = HashMap<Int, AdMobBiddingUnit>()

    fun addBridge(unit: AdMobBiddingUnit) {
        bridges[unit.type] = unit
    }

    fun canLoad(parameter: String?, type: Int): Boolean = bridges[type]?.applyResponse(parameter) == true

    /** A blank view stands for the banner of a filled event. */
    fun loadBanner(context: Context, parameter: String?): View? =
        if (canLoad(parameter, 1)) View(context) else null

    /** A filled event has no ad to show: it opens and closes at once. */
    fun show(callback: MediationAdCallback?) {
        callback?.onAdOpened()
        callback?.onAdClosed()
    }

    fun show(listener: CustomEventListener?) {
        listener?.onAdOpened()
        listener?.onAdClosed()
    }

    fun createError() = AdError(3, "No Fill")
}
