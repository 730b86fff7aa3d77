package com.cleversolutions.adapters

import com.cleversolutions.adapters.applovin.MaxBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationInfo

/** The AppLovin SDK as a mediation of its own: only bidding units, one MAX ad unit each. */
class MAXAdapter : AppLovinAdapter("MAX") {
    override fun createBidding(type: Int, info: MediationInfo, size: AdSize?) =
        MaxBiddingUnit(type, info, readUnitId(info, type), this)
}
