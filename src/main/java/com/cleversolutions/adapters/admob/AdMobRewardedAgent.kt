/*
 * Loads and shows an AdMob rewarded ad for mediation, along the same path as the interstitial
 * agent. requestAd leads to RewardedAd.load on the main thread, results go through
 * AdMobLoadResults, and only accepted ads are cached. The agent is also the reward listener, so an
 * earned reward reaches onAdCompleted, while show, click and close events go through the shared
 * full-screen callback.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobRewardedAgent(
    private val adUnit: String,
    private val request: AdRequest.Builder
) : MediationAgent(), OnUserEarnedRewardListener {

    private var rewardedAd: RewardedAd? = null
    private val fullScreenCallback = AdMobFullScreenCallback(this)

    override fun disposeAd() {
        // The ad's callback and field are cleared before the base class disposes, so it sends no
        // more events here.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
        super.disposeAd()
    }

    override fun getVersionInfo() = "20.6.0"

    override fun isAdCached() = super.isAdCached() && rewardedAd != null

    override fun onRequestMainThread() {
        RewardedAd.load(
            contextService.context, adUnit, request.build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewarded: RewardedAd) {
                    if (reportLoadResponse(this@AdMobRewardedAgent, rewarded.responseInfo)) {
                        rewardedAd = rewarded
                    } else {
                        try {
                            rewarded.show(findActivity(), this@AdMobRewardedAgent)
                        } catch (t: Throwable) {
                        }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    reportLoadError(this@AdMobRewardedAgent, error)
                }
            }
        )
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        // The reward amount and type are not passed on; completion is the only signal.
        onAdCompleted()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        // Throws when no ad is loaded.
        val ad = rewardedAd!!
        ad.fullScreenContentCallback = fullScreenCallback
        ad.show(findActivity(), this)
    }

}
