package com.cleversolutions.ads.mediation

/** Loads, shows and drops the ad of the agent that holds it. */
interface MediationBridge {
    fun requestAd(adMarkup: String?)

    fun showAd()

    fun disposeAd()
}
