/*
 * Loads and shows one AdColony full-screen ad for a zone, either rewarded or not, optionally from
 * bid markup. The agent passes requestAd, showAd and disposeAd to an inner bridge, which acts as
 * both the AdColony interstitial listener and the reward listener. Because the bridge is an inner
 * class, its onAdLoaded and similar calls reach the enclosing agent. The bridge keeps the filled
 * AdColonyInterstitial, and isAdCached requires both the base cache state and that stored object.
 */
package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBridge

internal class AdColonyInterstitialAgent(zone: String, rewarded: Boolean, private val adMarkup: String?) : MediationAgent() {

    private val bridge = AdColonyInterstitialBridge(zone, rewarded)

    override fun disposeAd() {
        // Base disposal runs first; then the bridge destroys the AdColony object and drops its
        // reference.
        super.disposeAd()
        bridge.disposeAd()
    }

    override fun getVersionInfo(): String {
        return "4.7.1"
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && bridge.interstitial != null
    }

    override fun isShowWithoutNetwork(): Boolean {
        return false
    }

    override fun requestAd() {
        bridge.requestAd(adMarkup)
    }

    override fun showAd() {
        bridge.showAd()
    }

    private inner class AdColonyInterstitialBridge(
            private val zone: String,
            private val rewarded: Boolean
    ) : AdColonyInterstitialListener(), MediationBridge, AdColonyRewardListener  {
        var interstitial: AdColonyInterstitial? = null

        override fun disposeAd() {
            interstitial?.destroy()
            interstitial = null
        }

        override fun onClicked(ad: AdColonyInterstitial?) {}

        override fun onClosed(ad: AdColonyInterstitial?) {
            // Events count only for the stored ad, so callbacks for any other or earlier instance
            // are ignored.
            if (interstitial == ad) {
                onAdClosed()
            }
        }

        override fun onExpiring(ad: AdColonyInterstitial?) {
            if (interstitial == ad) {
                // An expiring stored ad is reported through onAdFailedToLoad, passing 1f as the
                // second argument.
                onAdFailedToLoad("Content expiring", 1f)
            }
        }

        override fun onLeftApplication(ad: AdColonyInterstitial?) {
            if (interstitial == ad) {
                onAdClicked()
            }
        }

        override fun onOpened(ad: AdColonyInterstitial?) {
            if (interstitial == ad) {
                onAdShown()
            }
        }

        override fun onRequestFilled(ad: AdColonyInterstitial?) {
            if (zone == ad?.zoneID) {
                // A rewarded agent needs a zone that offers rewards. An unknown zone, for which
                // getZone returns null, is still accepted.
                if (rewarded) {
                    val adZone = AdColony.getZone(zone)
                    if (adZone != null && !adZone.isRewarded) {
                        return onAdFailedToLoad("Zone used for rewarded video have no reward option", 600f)
                    }
                }
                interstitial = ad
                onAdLoaded()
            }
        }

        override fun onRequestNotFilled(zone: AdColonyZone?) {
            // The zone-type test is the reverse of the banner agent's: here a banner zone is the
            // wrong format.
            if (zone != null && this.zone == zone.zoneID) {
                // Zone type 1 is the banner format
                onAdFailedToLoad(if (zone.zoneType == 1)
                    "Ad Zone have invalid format"
                else if (!zone.isValid)
                    "Ad Zone invalid"
                else "No Fill")
            }
        }

        override fun onReward(reward: AdColonyReward) {
            // Any reward callback marks the ad as completed. The listener is registered in showAd,
            // and only for rewarded ads.
            onAdCompleted()
        }

        override fun requestAd(adMarkup: String?) {
            AdColonyAdOptions().apply {
                if (adMarkup != null) {
                    if (adMarkup.isNotEmpty()) {
                        log("Load ad with adm : $adMarkup")
                    }
                    setOption("adm", adMarkup)
                }
                AdColony.requestInterstitial(zone, this@AdColonyInterstitialBridge, this)
            }
        }

        override fun showAd() {
            if (rewarded) {
                // Registered just before showing so that reward events reach this bridge.
                AdColony.setRewardListener(this)
            }
            // Requires a filled ad. If show returns false, the failure becomes an exception for
            // the caller.
            if (!interstitial!!.show())
                throw Exception("Show failed. Look at AdColony console for details.")
        }
    }
}
