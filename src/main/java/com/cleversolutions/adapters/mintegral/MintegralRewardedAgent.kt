/*
 * Loads and shows a Mintegral bidding rewarded video from a bid token, forwarding its callbacks to
 * the mediation agent. The flow matches the interstitial agent: requestAd leads to
 * onRequestMainThread, which builds the handler, attaches this agent as its listener and loads the
 * bid, while disposeAd detaches and drops it. Unlike the interstitial agent, this one sets muting
 * on the handler before loading.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardedAgent(
    private val params: CommonBidRequestParams,
    private val bidToken: String,
) : MediationAgent(), RewardVideoListener {
    private var handler: MBBidRewardVideoHandler? = null

    override fun disposeAd() {
        super.disposeAd()
        handler?.setRewardVideoListener(null)
        handler = null
    }

    override fun getVersionInfo(): String = "MAL_16.1.11"

    override fun isAdCached(): Boolean = super.isAdCached() && handler != null

    override fun isAdReady(): Boolean = super.isAdReady() && handler?.isBidReady() == true

    override fun isShowWithoutNetwork(): Boolean = false

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo) {
        // Completion is reported only when the close info says the view was complete, and always
        // before onAdClosed.
        if (info.isCompleteView) onAdCompleted()
        onAdClosed()
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onRequestMainThread() {
        handler = MBBidRewardVideoHandler(
            params.getmPlacementId(),
            params.getmUnitId()
        ).apply {
            setRewardVideoListener(this@MintegralRewardedAgent)
            if (adSettings.mutedAdSounds) {
                playVideoMute(1)
            }
        }
        handler?.loadFromBid(bidToken)
    }

    override fun onShowFail(ids: MBridgeIds?, message: String?) {
        // A null message from the SDK is replaced with a fixed text, so showFailed always gets a
        // message.
        showFailed(message ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onVideoLoadFail(ids: MBridgeIds?, message: String?) {
        onAdFailedToLoad(message)
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        // Throws when no handler exists, either before any request or after disposeAd.
        handler!!.showFromBid()
    }
}
