package com.cleversolutions.ads

/**
 * Receives an ad source's status object whenever it changes.
 */
interface AdStatusListener {
    fun onAdStatusChanged(status: AdStatusHandler)
}
