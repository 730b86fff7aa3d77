/*
 * Starts the AdColony SDK with the network's app id, then asks it for bidding signals and keeps
 * them in collectedSignals. Banner requests get a banner agent, and every other type gets an
 * interstitial agent built on the zone id. prepareSettings reads publisherId and sspId from the
 * entry's settings and keeps the previous value when a key is absent. Initialization is reported
 * without waiting for the signals, so collectedSignals stays empty until the signal callback
 * succeeds.
 */
package com.cleversolutions.adapters

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonySignalsListener
import com.cleversolutions.adapters.adcolony.AdColonyBannerAgent
import com.cleversolutions.adapters.adcolony.AdColonyBiddingUnit
import com.cleversolutions.adapters.adcolony.AdColonyInterstitialAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.mediation.NetworkInfo

/** The bidding units send the signals the SDK collects after its start; zones are the units. */
class AdColonyAdapter : MediationAdapter("AdColony") {
    var collectedSignals = ""
    var appPublisherId = ""
    var sspId = ""

    override fun prepareSettings(info: NetworkInfo) {
        super.prepareSettings(info)
        appPublisherId = info.settings.optString("publisherId", appPublisherId)
        sspId = info.settings.optString("sspId", sspId)
    }

    override fun initMain() {
        // A false result from configure reports a failed start and skips signal collection.
        if (!AdColony.configure(contextService.context, AdColonyAppOptions(), appID))
            return onInitialized(false, "Configure failed")
        AdColony.collectSignals(object : AdColonySignalsListener {
            override fun onSuccess(signals: String) {
                collectedSignals = signals
            }

            override fun onFailure() {
                warning("Collect signals failed")
            }
        })
        // Success is reported at once, while the signals request may still be pending.
        onInitialized(true, "")
    }

    override fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent {
        val zone = readUnitId(info, type)
        // Type 4 is the Rewarded flag of AdType.toFlag, so the interstitial agent is told whether
        // it serves rewarded ads.
        return if (type == 1) AdColonyBannerAgent(zone, null) else AdColonyInterstitialAgent(zone, type == 4, null)
    }

    /**
     * The unit receives this adapter along with the zone id and the requested size.
     */
    override fun createBidding(type: Int, info: MediationInfo, size: AdSize?) =
        AdColonyBiddingUnit(type, info, readUnitId(info, type), this, size)
}
