package com.cleversolutions.ads

/**
 * Hears one load result: success, or failure with a coded AdError.
 */
interface LoadAdCallback {
    fun onAdLoaded()

    fun onAdFailedToLoad(error: AdError)
}
