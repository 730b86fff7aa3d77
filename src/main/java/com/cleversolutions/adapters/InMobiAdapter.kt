/*
 * Starts the InMobi SDK with the app id and an empty JSON config, and reports its result.
 * Placement ids come from the unit settings as numbers, for both agents and bidding units.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.inmobi.InMobiBannerAgent
import com.cleversolutions.adapters.inmobi.InMobiBiddingUnit
import com.cleversolutions.adapters.inmobi.InMobiInterstitialAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.inmobi.sdk.InMobiSdk
import org.json.JSONObject

/** The app id is the InMobi account id; placement ids are numbers. A rewarded ad is an interstitial placement. */
class InMobiAdapter : MediationAdapter("InMobi") {
    override fun initMain() {
        // A null error means success; otherwise the error's message becomes the failure text.
        InMobiSdk.init(contextService.context, appID, JSONObject()) { error ->
            onInitialized(error == null, error?.message ?: "")
        }
    }

    override fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent {
        // A missing or non-numeric id becomes 0, so "abc" turns into placement 0. Every type
        // except 1 gets the interstitial agent.
        val placementId = readUnitId(info, type).toLongOrNull() ?: 0L
        return if (type == 1) InMobiBannerAgent(placementId, null) else InMobiInterstitialAgent(placementId, null)
    }

    override fun createBidding(type: Int, info: MediationInfo, size: AdSize?) =
        InMobiBiddingUnit(type, info, readUnitId(info, type).toLongOrNull() ?: 0L)
}
