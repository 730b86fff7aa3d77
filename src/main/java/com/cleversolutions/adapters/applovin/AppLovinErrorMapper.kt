/*
 * Shared by the banner and interstitial agents, which call it from their failedToReceiveAd
 * callbacks.
 */
package com.cleversolutions.adapters.applovin

import com.cleversolutions.ads.mediation.MediationAgent

// Maps AppLovin load error codes to failure messages and retry delays
fun MediationAgent.reportLoadError(error: Int) {
    // Codes without an explicit delay use the default retry of onAdFailedToLoad. Unknown codes
    // keep the raw number, for example 500 gives "UNSPECIFIED_ERROR 500".
    when (error) {
        -22 -> onAdFailedToLoad("SDK Disabled", 120f)
        204 -> onAdFailedToLoad("No Fill", 60f)
        -1009 -> onAdFailedToLoad("No net")
        -1001 -> onAdFailedToLoad("Fetch ad timeout")
        -900 -> onAdFailedToLoad("Invalid URL", 120f)
        -800 -> onAdFailedToLoad("Invalid response or wrong OS", 120f)
        -7 -> onAdFailedToLoad("Invalid Zone", 120f)
        else -> onAdFailedToLoad("UNSPECIFIED_ERROR $error")
    }
}
