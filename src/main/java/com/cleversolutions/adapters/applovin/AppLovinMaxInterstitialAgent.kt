/*
 * Interstitial MAX agent. Each requestAd builds a new MaxInterstitialAd listening to this agent
 * and loads it. showAd and isAdCached use that instance, and disposeAd destroys and clears it.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.ads.MaxInterstitialAd

internal class AppLovinMaxInterstitialAgent(
    unit: MaxBiddingUnit
) : AppLovinMaxAgent(unit) {

    private var interstitialAd: MaxInterstitialAd? = null

    override fun requestAd() {
        val interstitialAd = MaxInterstitialAd(unit.adUnitId, unit.sdk, findActivity())
        interstitialAd.setListener(this)
        this.interstitialAd = interstitialAd
        unit.disableRetries()
        interstitialAd.loadAd()
    }

    override fun showAd() {
        // Throws if no request has created the ad.
        interstitialAd!!.showAd()
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && interstitialAd?.isReady == true
    }

    override fun disposeAd() {
        super.disposeAd()
        interstitialAd?.destroy()
        interstitialAd = null
    }
}
