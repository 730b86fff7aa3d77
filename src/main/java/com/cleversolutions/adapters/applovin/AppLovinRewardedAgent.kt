/*
 * Rewarded MAX agent. It gets its ad from MaxRewardedAd.getInstance, passing the activity found at
 * request time. Before each show, it refreshes that activity. Both video completion and user
 * reward are reported through onAdCompleted.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

internal class AppLovinRewardedAgent(unit: MaxBiddingUnit) : AppLovinMaxAgent(unit),
    MaxRewardedAdListener {

    private var rewardedAd: MaxRewardedAd? = null

    override fun requestAd() {
        val ad = MaxRewardedAd.getInstance(unit.adUnitId, unit.sdk, findActivity())
        ad.setListener(this)
        rewardedAd = ad
        unit.disableRetries()
        ad.loadAd()
    }

    override fun showAd() {
        // Passes in the activity current at show time, which may differ from the one given to
        // getInstance.
        MaxRewardedAd.updateActivity(findActivity())
        // Throws if requestAd has not run.
        rewardedAd!!.showAd()
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && rewardedAd?.isReady == true
    }

    override fun onRewardedVideoStarted(ad: MaxAd?) {
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
        onAdCompleted()
    }

    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        onAdCompleted()
    }
}
