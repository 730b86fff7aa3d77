package com.cleversolutions.internal.mediation

/** Something MediationTimer can start and time out: an agent loading its ad or a unit bidding. */
interface RequestUnit {
    fun beginRequest()

    fun onRequestTimeout()
}
