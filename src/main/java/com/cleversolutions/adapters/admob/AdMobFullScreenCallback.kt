/*
 * Forwards the full-screen events of an AdMob interstitial or rewarded ad to its MediationAgent;
 * each agent creates one instance and attaches it just before showing.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class AdMobFullScreenCallback(private val agent: MediationAgent) : FullScreenContentCallback() {

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        agent.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
        // "Internal" is reported when AdMob gives no error object.
        agent.showFailed(adError?.toString() ?: "Internal")
    }

    override fun onAdShowedFullScreenContent() {
        agent.onAdShown()
    }

}
