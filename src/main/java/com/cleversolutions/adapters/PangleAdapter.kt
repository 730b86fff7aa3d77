/*
 * Starts the Pangle SDK with the app id and reports success or failure from its callback. Type 1
 * gets a banner agent, type 2 a full screen video agent, and every other type a rewarded video
 * agent. Each agent gets the unit id and the entry's bid token, which is null when the settings
 * have none.
 */
package com.cleversolutions.adapters

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cleversolutions.adapters.pangle.PangleBannerAgent
import com.cleversolutions.adapters.pangle.PangleFullScreenVideoAgent
import com.cleversolutions.adapters.pangle.PangleRewardVideoAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

/** Agents load with the entry's bid token when it has one, else from the waterfall. */
class PangleAdapter : MediationAdapter("Pangle") {
    override fun initMain() {
        TTAdSdk.init(contextService.context, TTAdConfig.Builder().appId(appID).build(), object : TTAdSdk.InitCallback {
            override fun success() {
                onInitialized(true, "")
            }

            override fun fail(code: Int, msg: String?) {
                // The message and code are joined, so "timeout" with code 4000 reads "timeout
                // Code: 4000"; a null message prints as "null".
                onInitialized(false, "$msg Code: $code")
            }
        })
    }

    override fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent {
        val unitId = readUnitId(info, type)
        // The null fallback keeps an absent token distinct from an empty one.
        val bidToken: String? = info.settings.optString("bidToken", null)
        return when (type) {
            1 -> PangleBannerAgent(unitId, bidToken)
            2 -> PangleFullScreenVideoAgent(unitId, bidToken)
            else -> PangleRewardVideoAgent(unitId, bidToken)
        }
    }
}
