/*
 * Loads and shows a Pangle rewarded video for a unit id, optionally against a bid token. requestAd
 * asks for a single ad in the current activity's orientation. The load callback stores the ad,
 * attaches this object as its interaction listener and reports it loaded. Later playback events
 * are forwarded to the mediation base, and completion is taken from onVideoComplete.
 */
package com.cleversolutions.adapters.pangle

import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

class PangleRewardVideoAgent(
    private val unitId: String,
    private val bidToken: String?
) : MediationAgent(),
    TTAdNative.RewardVideoAdListener,
    TTRewardVideoAd.RewardAdInteractionListener {

    private var rewardVideoAd: TTRewardVideoAd? = null

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override fun requestAd() {
        val activity = findActivity()
        // Landscape (2) is passed through, everything else is requested as portrait (1)
        val adSlot = AdSlot.Builder()
            .setCodeId(unitId)
            .setAdCount(1)
            .setOrientation(if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)
            .withBid(bidToken)
            .build()
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(adSlot, this)
    }

    override fun showAd() {
        // Requires a prior onRewardVideoAdLoad; otherwise the non-null assertion throws.
        rewardVideoAd!!.showRewardVideoAd(findActivity())
    }

    // Base callbacks
    override fun onError(code: Int, message: String?) {
        onAdFailedToLoad("$message Code: $code", if (code == -16) 5f else -1f)
    }

    // Ad Loading callbacks
    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        rewardVideoAd = ad
        ad.setShowDownLoadBar(false)
        ad.setRewardAdInteractionListener(this)
        onAdLoaded()
    }

    override fun onRewardVideoCached() {

    }

    override fun onSkippedVideo() {

    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdVideoBarClick() {
        onAdClicked()
    }

    override fun onAdClose() {
        onAdClosed()
    }

    /**
     * The verification flag, amount, name and error fields are not read here.
     */
    override fun onRewardVerify(
        rewardVerify: Boolean, rewardAmount: Int,
        rewardName: String?, errorCode: Int, errorMsg: String?
    ) {

    }

    override fun onVideoError() {
        // A playback error is reported as a show failure, not as a load failure.
        showFailed("Video error")
    }

    override fun onVideoComplete() {
        onAdCompleted()
    }
}
