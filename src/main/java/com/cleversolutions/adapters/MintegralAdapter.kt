/*
 * Reads an app key from the entry's settings, starts the Mintegral SDK with the app id and that
 * key, and reports success or failure from its init callback. Each agent gets bid request params
 * built from a unit id and a placement id, plus the bid token from the entry's settings. Banners
 * use the requested size, or 320x50 when none is given; type 2 is an interstitial and every other
 * type is rewarded.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.mintegral.MintegralBannerAgent
import com.cleversolutions.adapters.mintegral.MintegralInterstitialAgent
import com.cleversolutions.adapters.mintegral.MintegralRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.mediation.NetworkInfo
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

/** Each format has a unit id and a placement id; the agents load the entry's bid token. */
class MintegralAdapter : MediationAdapter("Mintegral") {
    /**
     * Stays empty until prepareSettings finds an "AppKey" value.
     */
    private var appKey = ""

    override fun prepareSettings(info: NetworkInfo) {
        super.prepareSettings(info)
        // A missing key keeps the current value.
        appKey = info.settings.optString("AppKey", appKey)
    }

    override fun initMain() {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // The SDK builds its configuration map from the app id and the app key read above.
        sdk.init(sdk.getMBConfigurationMap(appID, appKey), contextService.context, object : SDKInitStatusListener {
            override fun onInitSuccess() {
                onInitialized(true, "")
            }

            override fun onInitFail(error: String?) {
                // A null error message becomes an empty string.
                onInitialized(false, error ?: "")
            }
        })
    }

    override fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent {
        val unitId = readUnitId(info, type)
        // The placement id is read through the same helper with "Placement" as the extra argument.
        val placementId = readUnitId(info, type, "Placement")
        // Without a default, a missing key yields an empty token.
        val bidToken = info.settings.optString("bidToken")
        return when (type) {
            1 -> {
                // A null size falls back to 320x50.
                val adSize = size ?: AdSize.BANNER
                MintegralBannerAgent(BannerBidRequestParams(placementId, unitId, adSize.width, adSize.height), bidToken)
            }
            2 -> MintegralInterstitialAgent(CommonBidRequestParams(placementId, unitId), bidToken)
            else -> MintegralRewardedAgent(CommonBidRequestParams(placementId, unitId), bidToken)
        }
    }
}
