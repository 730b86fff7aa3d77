/*
 * Loads and shows an AdMob interstitial for mediation. requestAd goes through requestMainThread to
 * onRequestMainThread, which calls InterstitialAd.load and reports the outcome through
 * reportLoadResponse or reportLoadError. The ad is cached only when reportLoadResponse accepts it.
 * showAd attaches the shared full-screen callback before showing in the activity that findActivity
 * returns.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdMobInterstitialAgent(
    private val adUnit: String,
    private val request: AdRequest.Builder
) : MediationAgent() {

    private var interstitialAd: InterstitialAd? = null
    private val fullScreenCallback = AdMobFullScreenCallback(this)

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the callback keeps a disposed ad from sending events to this agent.
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
    }

    override fun getVersionInfo() = "20.6.0"

    override fun isAdCached() = super.isAdCached() && interstitialAd != null

    override fun onRequestMainThread() {
        InterstitialAd.load(
            contextService.context, adUnit, request.build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitial: InterstitialAd) {
                    // reportLoadResponse has already told the agent the outcome; only an accepted
                    // response is cached.
                    if (reportLoadResponse(this@AdMobInterstitialAgent, interstitial.responseInfo)) {
                        interstitialAd = interstitial
                    } else {
                        try {
                            interstitial.show(findActivity())
                        } catch (t: Throwable) {
                        }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    reportLoadError(this@AdMobInterstitialAgent, error)
                }
            }
        )
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        // Throws when no ad is loaded.
        val ad = interstitialAd!!
        ad.fullScreenContentCallback = fullScreenCallback
        ad.show(findActivity())
    }

}
