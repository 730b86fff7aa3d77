package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

/**
 * Interstitial video loaded from a bid token; the handler exists only between a request and
 * disposal.
 */
class MintegralInterstitialAgent(
    private val params: CommonBidRequestParams,
    private val bidToken: String,
) : MediationAgent(), InterstitialVideoListener {
    private var handler: MBBidInterstitialVideoHandler? = null

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached first so late SDK callbacks do not reach a disposed agent.
        handler?.setInterstitialVideoListener(null)
        handler = null
    }

    override fun getVersionInfo(): String = "MAL_16.1.11"

    /**
     * Cached needs a live handler; ready also needs the SDK to report the bid ready.
     */
    override fun isAdCached(): Boolean = super.isAdCached() && handler != null

    override fun isAdReady(): Boolean = super.isAdReady() && handler?.isBidReady() == true

    override fun isShowWithoutNetwork(): Boolean = false

    override fun onAdClose(p0: MBridgeIds?, p1: RewardInfo?) {
        onAdClosed()
    }

    override fun onAdCloseWithIVReward(p0: MBridgeIds?, p1: RewardInfo?) {

    }

    override fun onAdShow(p0: MBridgeIds?) {
        onAdShown()
    }

    override fun onEndcardShow(p0: MBridgeIds?) {}

    /**
     * Load completion is signalled by onVideoLoadSuccess instead.
     */
    override fun onLoadSuccess(p0: MBridgeIds?) {}

    override fun onRequestMainThread() {
        // A new handler is made on every request, replacing any earlier one.
        handler = MBBidInterstitialVideoHandler(
            params.getmPlacementId(),
            params.getmUnitId()
        ).apply {
            setInterstitialVideoListener(this@MintegralInterstitialAgent)
        }
        handler?.loadFromBid(bidToken)
    }

    override fun onShowFail(p0: MBridgeIds?, p1: String) {
        showFailed(p1)
    }

    override fun onVideoAdClicked(p0: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(p0: MBridgeIds?) {}

    override fun onVideoLoadFail(p0: MBridgeIds?, p1: String) {
        onAdFailedToLoad(p1)
    }

    override fun onVideoLoadSuccess(p0: MBridgeIds?) {
        onAdLoaded()
    }

    override fun requestAd() {
        requestMainThread()
    }

    /**
     * Assumes a handler exists; calling after dispose or before a request throws.
     */
    override fun showAd() {
        handler!!.apply {
            // Mute is applied at show time here, unlike the rewarded agent.
            if (adSettings.mutedAdSounds) {
                playVideoMute(1)
            }
            showFromBid()
        }
    }
}
