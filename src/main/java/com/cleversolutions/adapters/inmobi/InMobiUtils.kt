/*
 * Shared helpers for both agents. buildExtras turns the audience tag from the ad settings into a
 * coppa extra and also sets the SDK's global age restriction. reportLoadFailure converts an InMobi
 * status code into the agent's failure or success callback.
 */
package com.cleversolutions.adapters.inmobi

import com.cleversolutions.ads.mediation.MediationAgent
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode.*
import com.inmobi.sdk.InMobiSdk

internal object InMobiUtils {

    fun buildExtras(agent: MediationAgent): HashMap<String, String>? {
        try {
            val familyPolicy = agent.adSettings.taggedAudience
            // A tag of 0 returns null and leaves the SDK flag unchanged. A tag of 1 gives coppa
            // "1" and sets the restriction. Any other non-zero value gives "0" and clears it.
            if (familyPolicy != 0) {
                val extras = HashMap<String, String>()
                extras["coppa"] = if (familyPolicy == 1) {
                    InMobiSdk.setIsAgeRestricted(true)
                    "1"
                } else {
                    InMobiSdk.setIsAgeRestricted(false)
                    "0"
                }
                return extras
            }
        } catch (error: Throwable) {
            agent.warning(error.toString())
        }
        return null
    }

    fun reportLoadFailure(agent: MediationAgent, status: InMobiAdRequestStatus?) {
        // Time-out, early-refresh and GDPR codes call the two-argument onAdFailedToLoad with their
        // own message and number, then return. NO_FILL and every other code reach the
        // single-argument call, and a null status passes a null message.
        agent.onAdFailedToLoad(when (status?.statusCode) {
            REQUEST_TIMED_OUT -> {
                agent.onAdFailedToLoad("Poor internet connection", 10f)
                return
            }
            REPETITIVE_LOAD -> {
                // A repeated load is reported as a successful load, not as a failure.
                agent.onAdLoaded()
                return
            }
            EARLY_REFRESH_REQUEST -> {
                agent.onAdFailedToLoad("The Ad Request cannot be done so frequently", 5f)
                return
            }
            NO_FILL -> "No Fill"
            GDPR_COMPLIANCE_ENFORCED -> {
                agent.onAdFailedToLoad("Is not GDPR compliant", 5f)
                return
            }
            else -> status?.message
        })
    }
}
