/*
 * Wraps an AppLovin incentivized interstitial as a mediation agent. requestAd creates the ad for
 * the zone and preloads it with this object as the load listener. showAd passes this same object
 * as the playback, display and click listener. The SDK callbacks therefore land here, and most are
 * forwarded to the base agent's load, shown, closed, clicked and completed events. The
 * incentivizedAd field links the calls: showAd needs a prior requestAd, and disposeAd clears the
 * field.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent

internal class AppLovinIncentivizedAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : MediationAgent(), AppLovinAdVideoPlaybackListener, AppLovinAdLoadListener,
    AppLovinAdDisplayListener, AppLovinAdClickListener {

    private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

    override fun adReceived(loadedAd: AppLovinAd?) {
        onAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        reportLoadError(errorCode)
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {
    }

    override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
        // Only a full watch reports completion. A partial view reports nothing, whatever
        // percentViewed is.
        if (fullyWatched) onAdCompleted()
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd?) {
        onAdClosed()
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun requestAd() {
        // An empty zone falls back to the default incentivized zone
        incentivizedAd = if (zone.isEmpty())
            AppLovinIncentivizedInterstitial.create(sdk)
        else
            AppLovinIncentivizedInterstitial.create(zone, sdk)
        // preload answers through adReceived on success or failedToReceiveAd with the SDK's error
        // code.
        incentivizedAd?.preload(this)
    }

    override fun showAd() {
        // The !! throws if showAd runs before requestAd or after disposeAd.
        incentivizedAd!!.show(context, null, this, this, this)
    }

    override fun isAdCached(): Boolean {
        // The base agent's cached state and the SDK's own readiness must both hold. A null ad
        // counts as not cached.
        return super.isAdCached() && incentivizedAd?.isAdReadyToDisplay == true
    }

    override fun getVersionInfo(): String {
        return AppLovinSdk.VERSION
    }

    override fun disposeAd() {
        super.disposeAd()
        // Clearing the reference keeps isAdCached false until the next requestAd.
        incentivizedAd = null
    }
}
