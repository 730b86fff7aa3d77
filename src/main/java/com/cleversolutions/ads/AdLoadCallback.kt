package com.cleversolutions.ads

/** Hears the load results of a manager's ad types through MediationManager.getOnAdLoadEvent(). */
interface AdLoadCallback {
    fun onAdLoaded(type: AdType)

    fun onAdFailedToLoad(type: AdType, error: String?)
}
