/*
 * Represents a bid unit whose network is served by another mediation, named in mediation, so it
 * never bids itself. Every bid call reports failure with that name, isAdCached is always false,
 * and initAgent throws NotImplementedError.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal class CrossMediationBiddingUnit(
    id: Int,
    data: MediationInfo,
    val mediation: String
) : BiddingUnit(id, data, false) {

    override fun initAgent(): MediationAgent = throw NotImplementedError()

    override fun bid(context: Context, test: Int, adSettings: AdsSettings, floor: String) {
        onBidRequestFailed("Cross mediation: $mediation")
    }

    override fun isAdCached(): Boolean {
        return false
    }
}
