/*
 * Starts the myTarget SDK and reports success at once. Slot ids are parsed as integers for agents
 * and bidding units. prepareSettings reads sspId from the entry's settings, and bidToken asks the
 * SDK for a fresh token on every read. Type 1 gets a banner, type 2 an interstitial, and every
 * other type a rewarded video agent.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.mytarget.MyTargetBannerAgent
import com.cleversolutions.adapters.mytarget.MyTargetBiddingUnit
import com.cleversolutions.adapters.mytarget.MyTargetInterstitialAgent
import com.cleversolutions.adapters.mytarget.MyTargetVideoAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.mediation.NetworkInfo
import com.my.target.common.MyTargetManager

/** Slot ids are numbers; the bidding units send the SDK's bidder token and the entry's "sspId". */
class MyTargetAdapter : MediationAdapter("myTarget") {
    /**
     * Stays 0 until prepareSettings finds a numeric value.
     */
    var sspId = 0

    /**
     * Nothing is cached; each access calls into the SDK.
     */
    val bidToken: String
        get() = MyTargetManager.getBidderToken(contextService.context)

    override fun prepareSettings(info: NetworkInfo) {
        super.prepareSettings(info)
        // A missing or non-numeric value keeps the current one.
        sspId = info.settings.optInt("sspId", sspId)
    }

    override fun initMain() {
        MyTargetManager.initSdk(contextService.context)
        onInitialized(true, "")
    }

    override fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent {
        // A non-numeric slot id such as "x12" becomes 0.
        val slotId = readUnitId(info, type).toIntOrNull() ?: 0
        return when (type) {
            1 -> MyTargetBannerAgent(slotId, null)
            2 -> MyTargetInterstitialAgent(slotId, null)
            else -> MyTargetVideoAgent(slotId, null)
        }
    }

    /**
     * The unit also gets the requested size and this adapter, through which it can read sspId and
     * bidToken.
     */
    override fun createBidding(type: Int, info: MediationInfo, size: AdSize?) =
        MyTargetBiddingUnit(type, info, readUnitId(info, type).toIntOrNull() ?: 0, size, this)
}
