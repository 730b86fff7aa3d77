/*
 * Callbacks an agent uses to report that its ad loaded or failed to load; the deprecated bid hook
 * has an empty body.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAgent

/** The load listener of an agent. */
interface AgentLoadListener {
    fun onLoaded(agent: MediationAgent)

    fun onFailedToLoad(agent: MediationAgent)

    @Deprecated("Migrate to changeBidStatus()", level = DeprecationLevel.ERROR)
    fun onBidStatusChanged(agent: MediationAgent) {
    }
}
