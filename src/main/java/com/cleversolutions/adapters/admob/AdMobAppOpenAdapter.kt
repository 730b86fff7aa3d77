/*
 * Adapts the AdMob app-open format to the mediation AppOpenAdAdapter interface. loadAd starts
 * AppOpenAd.load with this object as the load callback. The loaded ad is kept until show takes it.
 * The pending LoadAdCallback is stored from loadAd until the load result arrives, then cleared
 * after onAdLoaded or onAdFailedToLoad reports to it. show drops the ad from the cache before
 * displaying it, so each loaded ad can be shown once and another loadAd is needed afterwards.
 */
package com.cleversolutions.adapters.admob

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AdMobAppOpenAdapter(private val adUnit: String, private val request: AdRequest.Builder) :
    AppOpenAd.AppOpenAdLoadCallback(), AppOpenAdAdapter, AdStatusHandler {

    /**
     * Set by loadAd and cleared after the first load result, so any later result with no new
     * loadAd reports to no one.
     */
    private var loadCallback: LoadAdCallback? = null
    /**
     * Non-null only between a successful load and the next show or failed load; both availability
     * checks read this field.
     */
    private var appOpenAd: AppOpenAd? = null

    override val adType = AdType.None
    override fun getNetwork() = "AdMob"
    override fun getVersionInfo() = ""
    override val identifier = getNetwork()
    override val error = ""
    override val status = ""
    override val priceAccuracy = 2
    override fun getCpm() = 0.0

    override val isAdAvailable: Boolean
        get() = appOpenAd != null

    override fun isAdCached() = appOpenAd != null

    override fun toggleIgnoreMode() {
    }

    override fun loadAd(context: Context, landscape: Boolean, onLoadedCallback: LoadAdCallback?) {
        // Calling loadAd again before a result replaces the earlier callback, so only the latest
        // caller hears the outcome.
        loadCallback = onLoadedCallback
        AppOpenAd.load(
            context,
            adUnit,
            request.build(),
            if (landscape) AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE
            else AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            this
        )
    }

    override fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean) {
        val ad = appOpenAd
        if (ad == null) {
            callback?.onShowFailed("Not ready")
            return
        }
        // Cleared before showing, so a second show reports "Not ready" instead of reusing the same
        // ad.
        appOpenAd = null
        // With no callback, no show events are attached to the ad.
        if (callback != null) ad.fullScreenContentCallback = AdMobAppOpenCallback(callback, this)
        if (immersiveMode) ad.setImmersiveMode(immersiveMode)
        ad.show(activity)
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        appOpenAd = ad
        // Exceptions thrown by the caller's callback are logged rather than raised out of the
        // AdMob load callback, and the callback is still cleared afterwards.
        try {
            loadCallback?.onAdLoaded()
        } catch (t: Throwable) {
            Log.e("CAS", "App Open Ad exception on loaded", t)
        }
        loadCallback = null
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        appOpenAd = null
        try {
            // Only the numeric AdMob error code is passed on; the message is dropped.
            loadCallback?.onAdFailedToLoad(AdError(error.code))
        } catch (t: Throwable) {
            Log.e("CAS", "App Open Ad exception on loaded", t)
        }
        loadCallback = null
    }

}
