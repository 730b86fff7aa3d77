/*
 * Drives an AdMob AdView as a mediation banner. requestAd creates the view on first use, sizes it
 * from the mediation size and hands off to requestMainThread. onRequestMainThread then attaches a
 * listener and starts the load. Load results go through reportLoadError and reportLoadResponse,
 * which report back to this agent. The view is held in one field and destroyed on the main thread
 * on dispose or a failed load, so the next requestAd builds a fresh one; pause and resume reach
 * the view only while it exists.
 */
package com.cleversolutions.adapters.admob

import android.graphics.Color
import android.view.View
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdMobBannerAgent(
    private val adUnit: String,
    private val request: AdRequest.Builder,
    private val isBidding: Boolean
) : MediationBannerAgent(isBidding) {

    override var view: AdView? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun getVersionInfo() = "20.6.0"

    /**
     * The view is destroyed before the base class handles the failure, so a retry starts from a
     * new AdView.
     */
    override fun onAdFailedToLoad(message: String?, delay: Float) {
        destroyMainThread(view)
        view = null
        super.onAdFailedToLoad(message, delay)
    }

    override fun onDestroyMainThread(ad: Any) {
        super.onDestroyMainThread(ad)
        if (ad is AdView) {
            ad.destroy()
        }
    }

    override fun onRequestMainThread() {
        // Relies on requestAd having created the view before requestMainThread runs this.
        val adView = view!!
        adView.visibility = View.VISIBLE
        // Reading the visibility back checks that the change took effect; if it did not, the
        // request fails with an Error.
        if (adView.visibility != View.VISIBLE) throw Error("Ad blocked by OS")
        adView.pause()
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                this@AdMobBannerAgent.onAdClicked()
            }

            override fun onAdClosed() {
                this@AdMobBannerAgent.onAdClosed()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                reportLoadError(this@AdMobBannerAgent, error)
            }

            override fun onAdLoaded() {
                // Response info is read from the view at load time, so a response mediated through
                // AEvent is reported as a failed load.
                reportLoadResponse(this@AdMobBannerAgent, adView.responseInfo)
            }

            override fun onAdOpened() {
                this@AdMobBannerAgent.onAdShown()
            }
        }
        adView.loadAd(request.build())
    }

    override fun pause() {
        view?.pause()
        super.pause()
    }

    override fun requestAd() {
        var adView = view
        if (adView == null) {
            destroyMainThread(view)
            adView = AdView(contextService.context)
            view = adView
            adView.setBackgroundColor(Color.TRANSPARENT)
            // Fixed sizes map directly; adaptive sizes use the current orientation and the
            // requested width.
            adView.adSize = toAdSize(size, contextService)
            adView.adUnitId = adUnit
        }
        if (!isBidding) {
            // Only non-bidding agents set this: refresh is on when isOverpriced or the configured
            // interval is under 30, so an interval of 20 enables it even when not overpriced, and
            // 30 or more with isOverpriced false disables it.
            refreshable = isOverpriced || adSettings.bannerRefreshInterval < 30
        }
        requestMainThread()
    }

    override fun resume() {
        super.resume()
        // Before the first requestAd, or after a failed load or dispose, there is no view to resume.
        view?.resume()
    }

    companion object {
        /**
         * Maps BANNER, LEADERBOARD and MEDIUM_RECTANGLE to their AdMob equivalents, adaptive sizes
         * to an anchored adaptive size at size.width, and any other size to BANNER.
         */
        private fun toAdSize(size: com.cleversolutions.ads.AdSize, contextService: ContextService): com.google.android.gms.ads.AdSize {
            return when {
                size == com.cleversolutions.ads.AdSize.BANNER -> com.google.android.gms.ads.AdSize.BANNER
                size == com.cleversolutions.ads.AdSize.LEADERBOARD -> com.google.android.gms.ads.AdSize.LEADERBOARD
                size == com.cleversolutions.ads.AdSize.MEDIUM_RECTANGLE -> com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE
                size.isAdaptive -> com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(contextService.context, size.width)
                else -> com.google.android.gms.ads.AdSize.BANNER
            }
        }
    }

}
