/*
 * Loads and shows a Mintegral bidding interstitial video from a bid token, forwarding its
 * callbacks to the mediation agent. requestAd moves to the main thread, where onRequestMainThread
 * creates the handler for the placement and unit, attaches this agent as its listener and loads
 * the bid. isAdCached needs a handler, and isAdReady also needs the handler's bid to be ready.
 * disposeAd detaches the listener and drops the handler, which makes both of them false.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class MintegralInterstitialAgent(
    private val params: CommonBidRequestParams,
    private val bidToken: String,
) : MediationAgent(), InterstitialVideoListener {
    private var handler: MBBidInterstitialVideoHandler? = null

    override fun disposeAd() {
        super.disposeAd()
        handler?.setInterstitialVideoListener(null)
        handler = null
    }

    override fun getVersionInfo(): String = "MAL_16.1.11"

    override fun isAdCached(): Boolean = super.isAdCached() && handler != null

    override fun isAdReady(): Boolean = super.isAdReady() && handler?.isBidReady() == true

    override fun isShowWithoutNetwork(): Boolean = false

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        onAdClosed()
    }

    override fun onAdCloseWithIVReward(ids: MBridgeIds?, info: RewardInfo?) {

    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {}

    /**
     * Loaded is reported from onVideoLoadSuccess, so this callback is ignored.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onRequestMainThread() {
        handler = MBBidInterstitialVideoHandler(
            params.getmPlacementId(),
            params.getmUnitId()
        ).apply {
            setInterstitialVideoListener(this@MintegralInterstitialAgent)
        }
        handler?.loadFromBid(bidToken)
    }

    override fun onShowFail(ids: MBridgeIds?, message: String) {
        showFailed(message)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onVideoLoadFail(ids: MBridgeIds?, message: String) {
        onAdFailedToLoad(message)
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        // Throws when no handler exists, either before any request or after disposeAd. Muting is
        // applied here, at show time, when the ad settings ask for muted sounds.
        handler!!.apply {
            if (adSettings.mutedAdSounds) {
                playVideoMute(1)
            }
            showFromBid()
        }
    }
}
