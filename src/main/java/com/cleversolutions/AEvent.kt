/*
 * Adapts an ad helper to the Google Mobile Ads mediation layer through two entry styles: the newer
 * Adapter load methods, which report to a MediationAdLoadCallback, and the older custom-event
 * request methods, which report to a CustomEvent listener. Each load path asks AdMobHelper either
 * for a banner view or whether a format can load, passing the server parameter string. A
 * successful new-style load keeps the callback returned by onSuccess in mediationCallback, which
 * showAd later hands to AdMobHelper.show. A legacy request keeps its listener in
 * customEventListener for showInterstitial. onDestroy clears all three fields.
 */
package com.cleversolutions

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cleversolutions.adapters.admob.AdMobHelper
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.mediation.customevent.CustomEventListener

class AEvent : Adapter(),
    CustomEventInterstitial, CustomEventBanner,
    MediationRewardedAd, MediationBannerAd, MediationInterstitialAd {

    private var mediationCallback: MediationAdCallback? = null
    private var customEventListener: CustomEventListener? = null
    private var bannerView: View? = null

    override fun getSDKVersionInfo(): VersionInfo {
        // Splits the fixed version text into parts: "2.7.2" yields VersionInfo(2, 7, 2), and a
        // missing minor or patch part becomes 0. A part that is not a number would make toInt
        // throw.
        val versionParts = "2.7.2".split(".")
        return VersionInfo(versionParts[0].toInt(),
            if (versionParts.size > 1) versionParts[1].toInt() else 0,
            if (versionParts.size > 2) versionParts[2].toInt() else 0)
    }

    override fun getVersionInfo(): VersionInfo {
        // Returns the value of getSDKVersionInfo through its Kotlin property form, so the adapter
        // and SDK versions reported here always match.
        return sdkVersionInfo
    }

    override fun getView(): View {
        // Only valid after loadBannerAd has stored a view. Before that, or after onDestroy, the
        // non-null assertion throws.
        return bannerView!!
    }

    override fun initialize(context: Context, initializationCompleteCallback: InitializationCompleteCallback,
                            mediationConfigurations: MutableList<MediationConfiguration>) {
        // Reports success at once; the context and mediation configurations are never read.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        config: MediationBannerAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>) {
        // The banner is built synchronously from the "parameter" server value, and a null view is
        // treated as a load failure.
        bannerView = AdMobHelper.loadBanner(config.context, config.serverParameters.getString("parameter"))
        if (bannerView != null)
            // Keeps the callback returned by onSuccess so that showAd can later pass it to
            // AdMobHelper.show.
            mediationCallback = callback.onSuccess(this)
        else
            callback.onFailure(AdMobHelper.createError())
    }

    override fun loadInterstitialAd(
        config: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>) {
        // Cleared first so that a failed interstitial load leaves no earlier callback for showAd
        // to use.
        mediationCallback = null
        if (AdMobHelper.canLoad(config.serverParameters.getString("parameter"), 2))
            mediationCallback = callback.onSuccess(this)
        else
            callback.onFailure(AdMobHelper.createError())
    }

    override fun loadRewardedAd(
        config: MediationRewardedAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>) {
        if (AdMobHelper.canLoad(config.serverParameters.getString("parameter"), 4))
            mediationCallback = callback.onSuccess(this)
        else
            callback.onFailure(AdMobHelper.createError())
    }

    override fun onDestroy() {
        mediationCallback = null
        customEventListener = null
        bannerView = null
    }

    override fun onPause() {}

    override fun onResume() {}

    override fun requestBannerAd(
        context: Context, listener: CustomEventBannerListener, serverParameter: String?,
        size: AdSize, mediationAdRequest: MediationAdRequest, customEventExtras: Bundle?) {
        // Stored before loading. The requested size and extras are ignored, and AdMobHelper alone
        // chooses the banner.
        customEventListener = listener
        val view = AdMobHelper.loadBanner(context, serverParameter)
        if (view != null)
            listener.onAdLoaded(view)
        else
            listener.onAdFailedToLoad(AdMobHelper.createError())
    }

    override fun requestInterstitialAd(
        context: Context, listener: CustomEventInterstitialListener, serverParameter: String?,
        mediationAdRequest: MediationAdRequest, customEventExtras: Bundle?) {
        customEventListener = listener
        if (AdMobHelper.canLoad(serverParameter, 2))
            listener.onAdLoaded()
        else
            listener.onAdFailedToLoad(AdMobHelper.createError())
    }

    override fun showAd(context: Context) {
        // Shows through the callback saved by the last successful load call; the context argument
        // is unused.
        AdMobHelper.show(mediationCallback)
    }

    override fun showInterstitial() {
        // Legacy path: uses the listener stored by the last request method, whether that was the
        // banner or the interstitial request.
        AdMobHelper.show(customEventListener)
    }

}
