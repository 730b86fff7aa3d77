/*
 * Called from MediationAdapter.onInitialized on the CASHandler thread when initialization ends.
 */
package com.cleversolutions.ads.mediation

interface MediationInitListener {
    fun onMediationInitialized(adapter: MediationAdapter)
}
