/*
 * Banner agent backed by a MaxAdView. requestAd builds and stores a view whose format comes from
 * loadedSizeIndex. It then calls requestMainThread, which leads to onRequestMainThread, where the
 * view is made visible and loaded. This object listens to the view. Each load stops the SDK's own
 * auto refresh, and the base refresh timer is paused while the ad is expanded. disposeAd passes
 * the view to destroyMainThread, and onDestroyMainThread destroys it.
 */
package com.cleversolutions.adapters.applovin

import android.graphics.Color
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal class AppLovinMaxBannerAgent(
    private val unit: MaxBiddingUnit
) : MediationBannerAgent(), MaxAdViewAdListener, MaxBiddingUnit.MaxAgentHolder {

    override var view: MaxAdView? = null

    override var ad: MaxAd? = null

    override var maxError: MaxError? = null

    override var mediationInfo: MediationInfo? = null

    private fun resolveAdFormat(): MaxAdFormat {
        // Index 1 gives LEADER, 2 gives MREC, and 0 or any other value gives BANNER.
        return when (loadedSizeIndex) {
            1 -> MaxAdFormat.LEADER
            2 -> MaxAdFormat.MREC
            else -> MaxAdFormat.BANNER
        }
    }

    override val identifier: String get() {
        return mediationInfo?.identifier ?: unit.demandSource
    }

    override fun getNetwork(): String {
        return mediationInfo?.net ?: unit.demandSource
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun requestAd() {
        val appActivity = findActivity()
        val view = MaxAdView(unit.adUnitId, resolveAdFormat(), unit.sdk, appActivity)
        view.setListener(this)
        view.layoutParams = createLayoutParams()
        view.setBackgroundColor(Color.TRANSPARENT)
        // Stored before requestMainThread because onRequestMainThread reads the field with !!.
        this.view = view
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val view = view!!
        view.visibility = View.VISIBLE
        // Visibility is read back after being set; if it did not stay VISIBLE, the load aborts
        // with an Error.
        if (view.visibility != View.VISIBLE) {
            throw Error("Ad blocked by OS")
        }
        // Called right before loadAd, as in the full-screen MAX agents.
        unit.disableRetries()
        view.loadAd()
    }

    override fun getVersionInfo(): String {
        return AppLovinSdk.VERSION
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdExpanded(ad: MaxAd?) {
        setRefreshTimerPause(true)
    }

    override fun onAdCollapsed(ad: MaxAd?) {
        setRefreshTimerPause(false)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        // For banners, a display failure is reported as a load failure, in "code : message" form.
        onAdFailedToLoad("${error?.code} : ${error?.message}")
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        this.ad = null
        maxError = error
        onAdFailedToLoad(error?.message)
    }

    /**
     * Display and hide events carry no action for a banner.
     */
    override fun onAdDisplayed(ad: MaxAd?) {
    }

    override fun onAdHidden(ad: MaxAd?) {
    }

    override fun onAdLoaded(ad: MaxAd?) {
        // The SDK's auto refresh is stopped after each load.
        view?.stopAutoRefresh()
        this.ad = ad
        maxError = null
        onAdLoaded()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Only a MaxAdView target is destroyed here; the base handles the rest.
        if (target is MaxAdView) target.destroy()
    }
}
