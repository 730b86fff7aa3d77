/*
 * Adapts InMobi banners to the mediation banner agent and wraps each InMobiBanner in a FrameLayout
 * that is exposed as view. When a bidding unit is passed in, prepareBid preloads the ad and a
 * later request loads that preloaded ad. Without a unit, a request loads the banner directly. The
 * private listener sends load results to this agent and fetch results to the bidding unit. The
 * banner and view fields are shared by createBanner, prepareBid, onRequestMainThread and
 * disposeAd.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk

internal class InMobiBannerAgent(
    private val placementId: Long,
    bidding: InMobiBiddingUnit?
) : MediationBannerAgent(), InMobiBiddingUnit.BiddingAgent {

    /**
     * The unit given here is also what onRequestMainThread checks to choose between a direct load
     * and a preloaded one.
     */
    private val listener = BannerListener(bidding)
    private var banner: InMobiBanner? = null

    override var view: FrameLayout? = null

    fun createBanner(activity: Activity): InMobiBanner {
        try {
            // Any earlier banner is destroyed before it is replaced; a failure here is only
            // logged, so a new banner is still built.
            banner?.destroy()
        } catch (error: Throwable) {
            warning("Destroy error: $error")
        }
        // A loadedSizeIndex of 1 gives LEADERBOARD and 2 gives MEDIUM_RECTANGLE; any other value,
        // including 0, falls back to BANNER.
        val size = when (loadedSizeIndex) {
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.BANNER
        }
        val banner = InMobiBanner(activity, placementId)
        // With auto refresh off, the banner changes only when onRequestMainThread loads it again.
        banner.setEnableAutoRefresh(false)
        banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        banner.setListener(listener)
        this.banner = banner
        val params = FrameLayout.LayoutParams(
            size.widthPixels(activity),
            size.heightPixels(activity)
        )
        banner.layoutParams = params
        val layout = FrameLayout(activity.applicationContext)
        // The wrapper copies the banner's pixel width and height, so both views have the same size
        // inside a RelativeLayout parent.
        layout.layoutParams = RelativeLayout.LayoutParams(params)
        layout.addView(banner)
        view = layout

        // The extras may be null when no audience is tagged.
        banner.setExtras(InMobiUtils.buildExtras(this))
        return banner
    }

    override fun prepareBid(context: Context, bidding: InMobiBiddingUnit) {
        // A banner left from an earlier call is reused; otherwise one is built on the activity
        // from findActivity.
        val banner = banner ?: createBanner(findActivity())
        banner.preloadManager.preload()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The banner is destroyed before its references are dropped, so the SDK releases it.
        banner?.destroy()
        view = null
        banner = null
    }

    override fun onRequestMainThread() {
        val banner = banner ?: createBanner(findActivity())
        // A bidding request loads the ad that was preloaded for the bid
        if (listener.unit == null) banner.load(findActivity())
        else banner.preloadManager.load()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun getVersionInfo(): String {
        return InMobiSdk.getVersion()
    }

    private inner class BannerListener(
        val unit: InMobiBiddingUnit?
    ) : BannerAdEventListener() {

        override fun onAdClicked(ad: InMobiBanner, params: MutableMap<Any, Any>) {
            this@InMobiBannerAgent.onAdClicked()
        }

        override fun onAdLoadSucceeded(ad: InMobiBanner, params: AdMetaInfo) {
            onAdLoaded()
        }

        override fun onAdLoadFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {
            InMobiUtils.reportLoadFailure(this@InMobiBannerAgent, status)
        }

        override fun onAdFetchSuccessful(ad: InMobiBanner, info: AdMetaInfo) {
            unit?.onBidLoaded(this@InMobiBannerAgent, info)
        }

        override fun onAdFetchFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {
            unit?.onBidFailed(this@InMobiBannerAgent, status)
        }
    }
}
