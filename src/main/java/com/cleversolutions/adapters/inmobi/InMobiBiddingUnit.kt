/*
 * Runs an InMobi bid. It builds an agent for the ad format, has that agent preload on the main
 * thread, and turns the SDK's fetch callback into a bid price. Agents report back through
 * onBidLoaded or onBidFailed, and the result is applied on CASHandler.post. initAgent returns the
 * agent created in bid, so bid has to run first.
 */
package com.cleversolutions.adapters.inmobi

import android.content.Context
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import org.json.JSONObject

class InMobiBiddingUnit(
    format: Int,
    data: MediationInfo,
    private val placementId: Long
) : BiddingUnit(format, data, false) {

    /**
     * After a successful fetch this is replaced by adSourceName from the bid info, and stays
     * "InMobi" when that key is absent.
     */
    override var demandSource: String = "InMobi"

    override fun bid(context: Context, test: Int, adSettings: AdsSettings, floor: String) {
        // Type 1 builds a banner agent; every other type builds an interstitial agent.
        val agent = if (type == 1)
            InMobiBannerAgent(placementId, this)
        else InMobiInterstitialAgent(placementId, this)
        initAgentOnBidRequest(agent)
        CASHandler.main {
            startBid(this, context)
        }
    }

    private fun startBid(unit: InMobiBiddingUnit, context: Context) {
        // Both agents built in bid implement BiddingAgent. Any error thrown here is posted back as
        // a failed bid request.
        try {
            (unit.agent as BiddingAgent).prepareBid(context, unit)
        } catch (error: Throwable) {
            CASHandler.post {
                reportError(unit, error)
            }
        }
    }

    private fun reportError(unit: InMobiBiddingUnit, error: Throwable) {
        unit.onBidRequestFailed(error.toString())
    }

    override fun initAgent(): MediationAgent {
        // This throws if no agent is set, for example after an expired loss notice has cleared it.
        return agent!!
    }

    override fun sendLossNotice(cause: Int, price: Double) {
        // A lost bid is only dropped once it has expired; then the agent is cleared and the bid
        // reset.
        if (isExpired) {
            agent?.log("Ad has Expired")
            agent = null
            resetBid()
        }
    }

    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        // A won bid is answered with an empty JSON object.
        listener.onBidResponse(JSONObject())
    }

    fun onBidLoaded(agent: MediationAgent, info: AdMetaInfo) {
        // Callbacks from an agent that is no longer this unit's agent are ignored.
        if (this.agent != agent) return
        // On this path info is non-null, so handleBidResult never reads the status.
        handleBidResult(info, InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.AD_ACTIVE))
    }

    fun onBidFailed(agent: MediationAgent, status: InMobiAdRequestStatus) {
        if (this.agent != agent) return
        handleBidResult(null, status)
    }

    private fun handleBidResult(info: AdMetaInfo?, status: InMobiAdRequestStatus) {
        CASHandler.post {
            if (info != null) {
                demandSource = info.bidInfo.optString("adSourceName", "InMobi")
                bid = BidResponse(info.getBid())
                // The expiry timer is started before success is reported.
                setExpiredDelay()
                onRequestSuccess()
            } else onBidRequestFailed(status.message)
        }
    }

    interface BiddingAgent {
        fun prepareBid(context: Context, unit: InMobiBiddingUnit)
    }
}
