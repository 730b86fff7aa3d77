/*
 * Starts Google Mobile Ads with the context alone and reports success from the SDK's completion
 * callback. Type 1 gets a banner agent, type 2 an interstitial, and every other type a rewarded
 * agent. Every agent and bidding unit gets a fresh AdRequest.Builder.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.admob.AdMobBannerAgent
import com.cleversolutions.adapters.admob.AdMobBiddingUnit
import com.cleversolutions.adapters.admob.AdMobInterstitialAgent
import com.cleversolutions.adapters.admob.AdMobRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import kotlin.reflect.KClass

/** AdMob reads its app id from the app's manifest, so the SDK starts without it. */
class AdMobAdapter : MediationAdapter("AdMob") {
    override val networkClass: KClass<out Any> = MobileAds::class

    override fun initMain() {
        // The completion callback's status is ignored, so initialization is always reported as
        // successful once the SDK calls back.
        MobileAds.initialize(contextService.context) { onInitialized(true, "") }
    }

    override fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent {
        val adUnit = readUnitId(info, type)
        return when (type) {
            1 -> AdMobBannerAgent(adUnit, AdRequest.Builder(), false)
            // Any type other than 1 or 2, including 4, falls through to the rewarded agent below.
            2 -> AdMobInterstitialAgent(adUnit, AdRequest.Builder())
            else -> AdMobRewardedAgent(adUnit, AdRequest.Builder())
        }
    }

    override fun createBidding(type: Int, info: MediationInfo, size: AdSize?) =
        AdMobBiddingUnit(type, info, readUnitId(info, type), AdRequest.Builder())
}
