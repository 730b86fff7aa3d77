/*
 * Registers one shared listener for demand-only interstitial and rewarded callbacks, starts
 * IronSource for those two formats, and lets that listener make each agent.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.ironsource.IronSourceAdListener
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource

/** Demand-only instances: one listener serves every interstitial and rewarded agent. No banners. */
class IronSourceAdapter : MediationAdapter("IronSource") {
    private val listener = IronSourceAdListener()

    override fun initMain() {
        // Both listeners are set before the SDK starts, so no early callback is missed.
        IronSource.setISDemandOnlyInterstitialListener(listener)
        IronSource.setISDemandOnlyRewardedVideoListener(listener)
        IronSource.initISDemandOnly(
            contextService.context, appID,
            IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO
        )
        // Success is reported right after the init call, which gives no result of its own.
        onInitialized(true, "")
    }

    override fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent {
        // Banners are refused by throwing NotImplementedError.
        if (type == 1) throw NotImplementedError()
        return listener.createAgent(readUnitId(info, type), type)
    }
}
