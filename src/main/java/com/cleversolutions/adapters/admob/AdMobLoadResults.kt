/*
 * Converts AdMob load outcomes into MediationAgent calls for the banner, interstitial and rewarded
 * agents. reportLoadError maps AdMob error codes to a message, a code and a retry delay.
 * reportLoadResponse reports success unless the response came through AEvent, and its return value
 * tells the caller whether to keep the ad.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.AEvent
import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

fun reportLoadError(agent: MediationAgent, error: LoadAdError) {
    // Codes 3 and 9 are both reported as No Fill with code 3; code 2 gets a delay of 10; codes 1,
    // 8, 10 and 11 get 360.
    return when (error.code) {
        2 -> agent.onAdFailedToLoad("No connection", 2, 10f)
        3 -> agent.onAdFailedToLoad("No Fill", 3)
        9 -> agent.onAdFailedToLoad("No Fill", 3)
        1, 8, 10, 11 -> agent.onAdFailedToLoad(error.message, 0, 360f)
        else -> agent.onAdFailedToLoad(error.message, 0)
    }
}

fun reportLoadResponse(agent: MediationAgent, responseInfo: ResponseInfo?): Boolean {
    try {
        // A response mediated through AEvent is reported as a failed load
        if (responseInfo?.mediationAdapterClassName == AEvent::class.java.name) {
            agent.onAdFailedToLoad("Price is too low or No Fill")
            return false
        }
    } catch (t: Throwable) {
        // Failing to read the class name still counts as a successful load.
        agent.warning("Get mediation adapter class name failed: $t")
    }
    agent.onAdLoaded()
    return true
}
