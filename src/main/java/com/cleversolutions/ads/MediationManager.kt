/*
 * Declares what one ads manager offers: enabling ad types, banner size, loading and showing
 * interstitial and rewarded ads, and app return ads. It also exposes event hubs for load results
 * and status changes, plus views into each type's mediation order and source statuses.
 */
package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASEvent

/** One ads manager, made by CAS.buildManager(). */
interface MediationManager {
    /**
     * Returns a type's mediation entries and their status handlers together as one pair, or null.
     */
    fun getInternalRef(
        type: AdType,
        byUnits: Boolean,
        bannerSize: AdSize
    ): Pair<List<MediationInfo>, List<AdStatusHandler>>?

    fun getManagerID(): String

    fun isDemoAdMode(): Boolean

    fun onResume()

    fun onPause()

    fun setBannerSize(value: AdSize)

    fun getBannerSize(): AdSize

    /**
     * Each AdType corresponds to one bit of the manager's enabled flags, as given by toFlag.
     */
    fun setEnabled(type: AdType, value: Boolean)

    fun isEnabled(type: AdType): Boolean

    fun isFullscreenAdVisible(): Boolean

    fun isAdReady(type: AdType): Boolean

    fun setLastPageAdContent(value: LastPageAdContent?)

    fun getLastPageAdContent(): LastPageAdContent?

    fun loadInterstitial()

    fun loadRewardedAd()

    fun loadRewardedVideo()

    /**
     * Checks the given callback against the given ad type.
     */
    fun isValidCallback(type: AdType, callback: AdCallback): Boolean

    @Deprecated("")
    fun hideBanner()

    fun setManualPauseControl(on: Boolean)

    @Deprecated("")
    fun show(type: AdType, callback: AdCallback?)

    @Deprecated("")
    fun show(type: AdType)

    fun showInterstitial(activity: Activity, callback: AdCallback?)

    fun showRewardedAd(activity: Activity, callback: AdCallback?)

    /**
     * Subscribers to this hub hear load successes and failures per ad type.
     */
    fun getOnAdLoadEvent(): CASEvent<AdLoadCallback>

    fun getOnStatusChanged(): CASEvent<AdStatusListener>

    fun getMediationOrder(type: AdType): List<MediationInfo>

    fun getMediationStatus(type: AdType): List<AdStatusHandler>

    fun getLastActiveMediation(type: AdType): String

    /**
     * The callback receives the events of the ads shown when the user returns to the app.
     */
    fun enableAppReturnAds(callback: AdCallback)

    fun disableAppReturnAds()

    fun skipNextAppReturnAds()
}
