/*
 * Shared base for the full-screen MAX agents. It forwards MaxAdListener load, display, hide and
 * click events to the mediation base. It also keeps the latest MaxAd or MaxError in the
 * MaxBiddingUnit.MaxAgentHolder fields. Subclasses create the SDK ad in requestAd, register this
 * object as its listener and implement showAd.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal abstract class AppLovinMaxAgent(protected val unit: MaxBiddingUnit) : MediationAgent(),
    MaxAdListener, MaxBiddingUnit.MaxAgentHolder {

    override var ad: MaxAd? = null

    override var maxError: MaxError? = null

    override var mediationInfo: MediationInfo? = null

    /**
     * Uses mediationInfo's identifier once it is set; with no info, the value is
     * unit.demandSource.
     */
    override val identifier: String get() {
        return mediationInfo?.identifier ?: unit.demandSource
    }

    override fun getNetwork(): String {
        return mediationInfo?.net ?: unit.demandSource
    }

    override fun getVersionInfo(): String {
        return AppLovinSdk.VERSION
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        // A null error yields the text "null : null".
        showFailed("${error?.code} : ${error?.message}")
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        onAdShown()
    }

    override fun onAdHidden(ad: MaxAd?) {
        onAdClosed()
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // Each load result leaves only one of ad and maxError set: a failure clears ad, and a
        // success clears the error.
        this.ad = null
        maxError = error
        onAdFailedToLoad(error?.message)
    }

    override fun onAdLoaded(ad: MaxAd?) {
        this.ad = ad
        maxError = null
        onAdLoaded()
    }
}
