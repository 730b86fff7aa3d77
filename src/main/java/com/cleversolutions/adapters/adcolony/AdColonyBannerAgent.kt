/*
 * Loads a single AdColony banner view for a zone, optionally from bid markup, and passes AdColony
 * view events on to the mediation agent. requestAd picks the AdColony size from loadedSizeIndex
 * and hands over a nested listener that filters every event by zone id. A filled request stores
 * the view through setAdView and then reports the load. disposeAd hands the current view to
 * destroyMainThread, whose onDestroyMainThread override calls destroy on it.
 */
package com.cleversolutions.adapters.adcolony

import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.mediation.MediationBannerAgent

internal class AdColonyBannerAgent(val zone: String, private val adMarkup: String?) : MediationBannerAgent() {

    private var adView: AdColonyAdView? = null
    private val listener = AdColonyBannerListener(this)

    override val view: AdColonyAdView? get() {
        return adView
    }

    fun setAdView(view: AdColonyAdView?) {
        adView = view
    }

    override fun disposeAd() {
        super.disposeAd()
        // Reads the view before adView is cleared, so the destroy request receives the live view.
        destroyMainThread(view)
        adView = null
    }

    override fun getVersionInfo(): String {
        return "4.7.1"
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AdColonyAdView)
            target.destroy()
    }

    override fun requestAd() {
        AdColonyAdOptions().apply {
            // Non-null markup is passed as the adm option even when it is empty; only non-empty
            // markup is logged.
            if (adMarkup != null) {
                if (adMarkup.isNotEmpty()) {
                    log("Load ad with adm : $adMarkup")
                }
                setOption("adm", adMarkup)
            }
            // Index 1 gives a leaderboard and 2 a medium rectangle. Any other value, including 0,
            // gives the standard banner.
            val adSize = when(loadedSizeIndex) {
                1 -> AdColonyAdSize.LEADERBOARD
                2 -> AdColonyAdSize.MEDIUM_RECTANGLE
                else -> AdColonyAdSize.BANNER
            }
            AdColony.requestAdView(zone, listener, adSize, this)
        }
    }

    private class AdColonyBannerListener(private val agent: AdColonyBannerAgent) : AdColonyAdViewListener() {
        override fun onClicked(ad: AdColonyAdView?) {}

        override fun onClosed(ad: AdColonyAdView?) {}

        override fun onLeftApplication(ad: AdColonyAdView?) {
            // Leaving the app is what counts as the click here; onClicked itself does nothing.
            if (agent.zone == ad?.zoneId) {
                agent.onAdClicked()
            }
        }

        override fun onOpened(ad: AdColonyAdView?) {
            if (agent.zone == ad?.zoneId) {
                agent.onAdShown()
            }
        }

        override fun onRequestFilled(adView: AdColonyAdView?) {
            if (adView == null) {
                agent.onAdFailedToLoad("Loaded Null view")
                return
            }
            if (agent.zone == adView.zoneId) {
                // Visibility is set and then read back. If the change did not take effect, the
                // view is destroyed and the load fails, so a hidden banner is never stored.
                adView.visibility = View.VISIBLE
                if (adView.visibility != View.VISIBLE) {
                    agent.destroyMainThread(adView)
                    return agent.onAdFailedToLoad("Ad blocked by OS", 360f)
                }
                agent.setAdView(adView)
                agent.onAdLoaded()
            }
        }

        override fun onRequestNotFilled(zone: AdColonyZone?) {
            if (zone != null && agent.zone == zone.zoneID) {
                // Zone type 1 is the banner format
                agent.onAdFailedToLoad(if (zone.zoneType != 1)
                    "Ad Zone have not Banner format"
                else if (!zone.isValid)
                    "Ad Zone invalid"
                else "No Fill")
            }
        }
    }
}
