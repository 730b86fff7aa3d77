/*
 * Runs an AdMob unit in mediation bidding through a descending price ladder. bid resets the price
 * state, creates a fresh agent of the requested type and starts loading. applyResponse is fed
 * per-response price JSON from outside, through the bridge registered with AdMobHelper in init.
 * lastPrice, priceStep and minPrice hold the ladder for one bid round. onLoaded turns priceStep
 * into the BidResponse, and onFailedToLoad picks the retry delay from how lastPrice compares with
 * minPrice. Events from an agent other than the current one are ignored.
 */
package com.cleversolutions.adapters.admob

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.android.gms.ads.AdRequest
import org.json.JSONObject

class AdMobBiddingUnit(
    unitType: Int,
    data: MediationInfo,
    private val adUnit: String,
    private val request: AdRequest.Builder
) : BiddingUnit(unitType, data, false) {

    /**
     * -1 means no price has been received in this round; the branches test for any negative value.
     */
    private var lastPrice: Double = -1.0
    private var minPrice: Double = 0.0
    private var priceStep: Double = 0.0

    init {
        AdMobHelper.addBridge(this)
    }

    // Returns true when the received price is below the floor and requests should stop.
    fun applyResponse(json: String?): Boolean {
        // Without an agent there is nothing to log to or price, so the response is ignored and
        // requests continue.
        val agent = agent
        if (agent == null) {
            Log.e("CAS", "Admob Bridge $adUnit Request processing but Agent are Null")
            return false
        }
        var price = -1.0
        var nextPrice = -1.0
        // Only text starting with '{', optionally after a byte-order mark, is parsed; anything
        // else leaves both prices at -1 and takes the no-price branch.
        if (json != null && (json.startsWith('{') || json.startsWith("\uFEFF{"))) {
            try {
                JSONObject(json).apply {
                    // Missing keys yield -1, the same as no price.
                    price = optDouble("cpm", -1.0)
                    nextPrice = optDouble("next", -1.0)
                }
            } catch (t: Throwable) {
                agent.warning("Parameter parse failed: $t")
            }
        }
        when {
            // No cpm in this response: with no earlier price this step is skipped and requests go
            // on; otherwise lastPrice and priceStep are recomputed from their previous values.
            price < 0.0 -> {
                val last = lastPrice
                if (last < 0.0) {
                    agent.log("No price, proceed to the next step.")
                    return false
                }
                val step = priceStep
                val decreaseStep = (last - step) * 2.0
                lastPrice = last - decreaseStep
                priceStep = step - decreaseStep
            }
            // First price of the round: the step is the midpoint of price and next, so cpm 10 and
            // next 6 give 8; without a positive next, the step equals the price.
            lastPrice < 0.0 -> {
                priceStep = when {
                    nextPrice > 0.0 -> nextPrice + (price - nextPrice) * 0.5
                    else -> {
                        agent.log("The first price is set incorrectly.")
                        price
                    }
                }
                lastPrice = price
            }
            // Prices must fall between responses; an equal or higher cpm is logged and leaves the
            // state unchanged.
            !(price < lastPrice) -> {
                agent.warning("Error in pricing configuration after: $lastPrice")
                return false
            }
            else -> {
                // Later prices use the midpoint when next is positive. Otherwise, last 10 and cpm
                // 8 give a decrease of 2, which is below 8, so the step is 8 - 1 = 7. Last 10 and
                // cpm 4 give a decrease of 6, which is not below 4, so the step is 2.
                priceStep = when {
                    nextPrice > 0.0 -> nextPrice + (price - nextPrice) * 0.5
                    else -> {
                        val decrease = lastPrice - price
                        if (decrease < price) price - decrease * 0.5
                        else price * 0.5
                    }
                }
                lastPrice = price
            }
        }
        // Only the return value signals the stop; with a floor of "5", a lastPrice of 4 returns
        // true.
        if (lastPrice < minPrice) {
            agent.log("Price is too low. Stop request", true)
            return true
        }
        return false
    }

    override fun bid(
        context: Context,
        test: Int,
        settings: AdsSettings,
        floor: String
    ) {
        // An unparsable floor means a floor of 0, so no response is ever too low.
        minPrice = floor.toDoubleOrNull() ?: 0.0
        // Clears the previous round's ladder, so the first response of this round takes the
        // lastPrice < 0 branch.
        lastPrice = -1.0
        priceStep = 0.0
        // Type 1 gets a bidding banner, 2 an interstitial and 4 a rewarded agent; any other type
        // throws before any agent starts.
        val agent: MediationAgent = when (type) {
            1 -> AdMobBannerAgent(adUnit, request, true)
            2 -> AdMobInterstitialAgent(adUnit, request)
            4 -> AdMobRewardedAgent(adUnit, request)
            else -> throw NotImplementedError()
        }
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }

    public override fun initAgent(): MediationAgent {
        // Returns the agent created by bid and throws if there is none, for example after an
        // expired loss notice cleared it.
        return agent!!
    }

    override fun isAdCached(): Boolean {
        // Cached only when both the base unit and the current agent report a cached ad.
        return super.isAdCached() && agent?.isAdCached() == true
    }

    override fun onFailedToLoad(mediationAgent: MediationAgent) {
        if (mediationAgent != agent) return
        super.onFailedToLoad(mediationAgent)
        val error = BiddingError(204, mediationAgent.error, null)
        val last = lastPrice
        // A failure while lastPrice is positive but under the floor uses 10000; any other failure
        // uses 120000. For example, a floor of 5 with lastPrice 3 gives 10000.
        onBidRequestFailed(
            error, if (last > 0.0 && last < minPrice)
                10000L else 120000L
        )
    }

    override fun onLoaded(mediationAgent: MediationAgent) {
        if (mediationAgent != agent) return
        setExpiredDelay()
        var priceAccuracy = 0
        // A load with no price response is warned about and bids a fixed step of 500 at accuracy
        // 2; otherwise accuracy is 0 and the bid is the step from applyResponse.
        if (lastPrice < 0.0) {
            mediationAgent.warning("Loaded with unknown price")
            priceAccuracy = 2
            priceStep = 500.0
        }
        this.priceAccuracy = priceAccuracy
        bid = BidResponse(priceStep)
        super.onLoaded(mediationAgent)
    }

    override fun resetBid() {
        lastPrice = -1.0
        priceStep = 0.0
        super.resetBid()
    }

    override fun sendLossNotice(reason: Int, price: Double) {
        // Only an expired ad is discarded on a loss; otherwise the agent and price state carry
        // over.
        if (!isExpired) return
        agent?.apply {
            log("Ad has Expired")
            try {
                disposeAd()
            } catch (ignored: Throwable) {
            }
            agent = null
        }
        resetBid()
    }

    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        // A win notice is answered at once with an empty JSON object.
        listener.onBidResponse(JSONObject())
    }

}
