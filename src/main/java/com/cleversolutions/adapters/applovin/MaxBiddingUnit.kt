/*
 * Runs a bid through AppLovin MAX. bid creates a MAX agent for the ad type, which loads itself,
 * and onLoaded turns the loaded MaxAd into a price and a demand source name. Each agent is cast to
 * MaxAgentHolder, which lets the unit read the ad or the error. The unit also uses it to hand back
 * the matching MediationInfo collected in onConnectingMediation. The SDK comes from the shared
 * adapter, so that adapter must be initialized before bidding.
 */
package com.cleversolutions.adapters.applovin

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.adapters.AppLovinAdapter
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import java.util.Locale

class MaxBiddingUnit(
    type: Int,
    data: MediationInfo,
    val adUnitId: String,
    private val adapter: AppLovinAdapter
) : BiddingUnit(type, data, false) {

    /**
     * Networks recorded in onConnectingMediation; onLoaded picks the first one whose net equals
     * the normalized demand source.
     */
    private val mediationInfos = ArrayList<MediationInfo>(8)
    override var demandSource = "MAX"
    val sdk: AppLovinSdk
        get() = adapter.sdk

    // Writes -1 to the SDK's internal retries preference when its key is still 'mra'
    fun disableRetries() {
        val retriesSetting = com.applovin.impl.sdk.c.a_2.M
        // When the key differs, nothing is written and a warning is logged only if an agent
        // exists.
        if (retriesSetting.a() != "mra") {
            agent?.warning("Retries preference Retries field is not valid. Find new field with key 'mra'.")
            return
        }
        sdk.coreSdk.K().a(retriesSetting, -1)
    }

    override fun bid(
        context: Context,
        test: Int,
        adSettings: AdsSettings,
        floor: String
    ) {
        // Reset so that the network name from a previous load does not carry into the new bid.
        demandSource = "MAX"
        // Type 1 gives a banner, 2 an interstitial and 4 a rewarded agent; other types throw
        // NotImplementedError.
        val agent = when (type) {
            1 -> AppLovinMaxBannerAgent(this)
            2 -> AppLovinMaxInterstitialAgent(this)
            4 -> AppLovinRewardedAgent(this)
            else -> throw NotImplementedError()
        }
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }

    override fun initAgent(): MediationAgent {
        // Throws if called before bid has set an agent.
        return agent!!
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && agent?.isAdCached() == true
    }

    override fun onConnectingMediation(data: MediationInfo) {
        super.onConnectingMediation(data)
        mediationInfos.add(data)
    }

    override fun onFailedToLoad(agent: MediationAgent) {
        super.onFailedToLoad(agent)
        // Callbacks from agents that are no longer current are ignored.
        if (this.agent != agent) return
        val error = (agent as MaxAgentHolder).maxError
        // A missing error or code 204 becomes No Fill; other errors keep their own code and
        // message.
        if (error == null || error.code == 204) {
            onBidRequestFailed(BiddingError(204, "No Fill"))
        } else {
            onBidRequestFailed(BiddingError(error.code, error.message))
        }
    }

    override fun onLoaded(agent: MediationAgent) {
        if (this.agent != agent) return
        val adInfoHolder = agent as MaxAgentHolder
        val ad = adInfoHolder.ad
        if (ad == null) {
            onBidRequestFailed("Loaded but ad info is null")
            return
        }
        demandSource = ad.networkName
        // MAX network names are matched case-insensitively to mediation names; for example,
        // "TikTok" and "ByteDance" both become "Pangle", and unknown names pass through unchanged.
        demandSource = when (demandSource.lowercase(Locale.ENGLISH)) {
            "applovin" -> "AppLovin"
            "applovin_exchange" -> "AppLovin"
            "bytedance" -> "Pangle"
            "pangle" -> "Pangle"
            "tiktok" -> "Pangle"
            "facebook" -> "Facebook"
            "adcolony" -> "AdColony"
            "mytarget" -> "myTarget"
            "inmobi" -> "InMobi"
            "vungle" -> "Vungle"
            "mintegral" -> "Mintegral"
            else -> demandSource
        }

        val bidPriceUSD = ad.revenue
        val cpm: Double
        // A known revenue is multiplied by 1000, so 0.0025 gives a CPM of 2.5, and priceAccuracy
        // becomes 1.
        if (bidPriceUSD > 0) {
            priceAccuracy = 1
            cpm = bidPriceUSD * 1000.0
        } else {
            agent.warning("Loaded with unknown price from $demandSource")
            // With an unknown price, accuracy becomes 2. Facebook uses the value from
            // findNetworkECPM, and every other source gets a token 0.001.
            priceAccuracy = 2
            cpm = if (demandSource == "Facebook")
                findNetworkECPM("Facebook", type)
            else 0.001
        }
        // Null when no connected network matches the demand source.
        adInfoHolder.mediationInfo = mediationInfos.firstOrNull { it.net == demandSource }
        bid = BidResponse(cpm)
        setExpiredDelay() // Reset expiration time
        super.onLoaded(agent)
    }

    override fun sendLossNotice(reason: Int, price: Double) {
        // Acts only on an expired bid: the agent is disposed with errors swallowed, detached, and
        // the bid is reset.
        if (!isExpired) return
        with(agent) {
            if (this != null) {
                log("Ad has Expired")
                runCatching { disposeAd() }
                this@MaxBiddingUnit.agent = null
            }
            resetBid()
        }
    }

    override fun sendWinNotice(price: Double, callback: BiddingResponseListener) {
        // Wins are acknowledged immediately with an empty JSON object.
        callback.onBidResponse(JSONObject())
    }

    /**
     * Every agent created in bid must implement this, because onLoaded and onFailedToLoad cast to
     * it unchecked.
     */
    interface MaxAgentHolder {

        var mediationInfo: MediationInfo?

        val ad: MaxAd?

        val maxError: MaxError?
    }
}
