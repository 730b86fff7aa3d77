/*
 * Loads an AppLovin interstitial into loadedAd, then shows it through a newly created
 * AppLovinInterstitialAd. The SDK's click, display and hide callbacks are forwarded as the agent's
 * clicked, shown and closed events. showAd renders whatever loadedAd holds, so a successful
 * requestAd must come first.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent

class AppLovinInterstitialAgent(
    private val zoneId: String,
    private val appLovinSdk: AppLovinSdk
) : MediationAgent(), AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

    /**
     * Holds the last received ad until disposeAd; isAdCached depends on it.
     */
    private var loadedAd: AppLovinAd? = null

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd?) {
        onAdClosed()
    }

    override fun adReceived(ad: AppLovinAd?) {
        // The ad is stored even when null, in which case isAdCached reports false.
        loadedAd = ad
        onAdLoaded()
    }

    override fun disposeAd() {
        super.disposeAd()
        loadedAd = null
    }

    override fun failedToReceiveAd(error: Int) {
        reportLoadError(error)
    }

    override fun getVersionInfo(): String {
        return AppLovinSdk.VERSION
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && loadedAd != null
    }

    override fun requestAd() {
        if (zoneId.isEmpty())
            // Without a zone id, the generic interstitial size is requested.
            appLovinSdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
        else
            appLovinSdk.adService.loadNextAdForZoneId(zoneId, this)
    }

    override fun showAd() {
        // A new display object is created for each show, with this agent registered for its click
        // and display callbacks.
        AppLovinInterstitialAd.create(appLovinSdk, context).apply {
            setAdClickListener(this@AppLovinInterstitialAgent)
            setAdDisplayListener(this@AppLovinInterstitialAgent)
            showAndRender(loadedAd)
        }
    }
}
