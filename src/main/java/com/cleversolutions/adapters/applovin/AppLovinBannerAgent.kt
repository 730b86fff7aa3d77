/*
 * Loads AppLovin banner ads for the mediation layer. requestAd asks the SDK's ad service for an
 * ad, and adReceived lazily creates an AppLovinAdView, renders the ad into it and reports it as
 * loaded. The view is the shared state: disposeAd and every load failure destroy it on the main
 * thread and clear it, so the next successful load builds a fresh one.
 */
package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent

class AppLovinBannerAgent(
    private val zoneId: String,
    private val appLovinSdk: AppLovinSdk
) : MediationBannerAgent(), AppLovinAdClickListener, AppLovinAdLoadListener {

    override var view: AppLovinAdView? = null

    /**
     * loadedSizeIndex 0 maps to the standard banner and 1 to the leaderboard. Any other index
     * throws, and inside adReceived that becomes a load failure.
     */
    private fun resolveAdSize(): AppLovinAdSize {
        return when (loadedSizeIndex) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            else -> throw Exception("Wrong size")
        }
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun adReceived(ad: AppLovinAd?) {
        // A null ad is treated as a failed load.
        if (ad == null) {
            onAdFailedToLoad("Ad lost view")
            return
        }
        try {
            // An existing view is reused, so only the first ad after a reset creates a new one.
            val view = this.view ?: AppLovinAdView(appLovinSdk, resolveAdSize(), context).apply {
                setAdClickListener(this@AppLovinBannerAgent)
                layoutParams = createLayoutParams()
                this@AppLovinBannerAgent.view = this
                visibility = View.VISIBLE
                // If the view is still not visible after being set visible, the load fails with a
                // 360-second retry (6 * 60). The non-local return skips rendering.
                if (visibility != View.VISIBLE)
                    return onAdFailedToLoad("Ad blocked by OS", 6 * 60f)
            }
            view.renderAd(ad)
            onAdLoaded()
        } catch (e: Throwable) {
            onAdFailedToLoad(e.toString())
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun failedToReceiveAd(error: Int) {
        reportLoadError(error)
    }

    override fun getVersionInfo(): String {
        return AppLovinSdk.VERSION
    }

    override fun onAdFailedToLoad(cause: String?, retryAfterSec: Float) {
        // Destroying the view before delegating ensures that a failed load never keeps a stale
        // view.
        destroyMainThread(view)
        view = null
        super.onAdFailedToLoad(cause, retryAfterSec)
    }

    override fun onDestroyMainThread(obj: Any) {
        super.onDestroyMainThread(obj)
        if (obj is AppLovinAdView) {
            obj.destroy()
        }
    }

    override fun pause() {
        // The view pauses before the base class and resumes after it, mirroring the order.
        view?.pause()
        super.pause()
    }

    override fun requestAd() {
        // Without a zone id the ad is requested by size alone; otherwise the zone decides the ad.
        if (zoneId.isEmpty())
            appLovinSdk.adService.loadNextAd(resolveAdSize(), this)
        else
            appLovinSdk.adService.loadNextAdForZoneId(zoneId, this)
    }

    override fun resume() {
        super.resume()
        view?.resume()
    }
}
