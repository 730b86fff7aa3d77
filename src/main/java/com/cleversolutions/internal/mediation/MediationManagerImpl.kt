/*
 * Implements a mediation manager that keeps one AdLayer for interstitial ads, one for rewarded ads
 * and a BannerLayer per banner size, and turns most public calls into numbered ActionRunnable
 * tasks handed to CASHandler.runOrPost. Settings flow through loadRemoteSettings, which picks
 * demo, cached or remote data; each branch either calls applySettings directly or schedules a
 * retry that reaches it through action 14. applySettings pushes values into global settings and
 * adapters, rebuilds every layer with the new data while carrying over old state, and reports
 * initialization once. State shared between the API methods and the runnables is the enabledFlags
 * bitmask, settingsData and the layer fields, and layers point back here through a WeakReference.
 */
package com.cleversolutions.internal.mediation

import android.app.Activity
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.RemoteSettingsLoader
import com.cleversolutions.internal.SdkContext
import com.cleversolutions.internal.CASBannerInternal
import com.cleversolutions.internal.AppReturnAds
import com.cleversolutions.internal.AnrWatchdog
import com.cleversolutions.internal.SettingsManager
import com.cleversolutions.internal.bidding.BiddingDeviceInfo
import com.cleversolutions.internal.content.FullscreenContent
import java.lang.ref.WeakReference
import kotlin.Pair

/**
 * enabledFlags is a bitmask whose bits 1, 2 and 4 select the banner, interstitial and rewarded
 * layers in action 7; initListener is kept until a successful applySettings and then cleared.
 */
internal class MediationManagerImpl(
    private val managerId: String,
    private var enabledFlags: Int,
    private var initListener: OnInitializationListener?,
    private val demoMode: Boolean
) : MediationManager {

    /**
     * Returns mediation data and status handlers for one ad type, or null when no layer exists for
     * it.
     */
    override fun getInternalRef(
        type: AdType,
        byUnits: Boolean,
        bannerSize: AdSize
    ): Pair<List<MediationInfo>, List<AdStatusHandler>>? {
        // Banner layers are looked up by the exact size passed in, so a size that has never been
        // loaded yields null.
        val layer = if (type == AdType.Banner) bannerLayers[bannerSize]
        else getLayer(type)
        if (layer != null) {
            val result: Pair<List<MediationInfo>, List<AdStatusHandler>>
            // byUnits selects the bidding items, with each item's data as its MediationInfo;
            // otherwise the waterfall's infos and statuses are returned as two parallel lists.
            if (byUnits) {
                val units = layer.getBidding().getBidItems()
                result = Pair(units.map { it.data },
                    units)
            } else {
                result = Pair(layer.getWaterfall().getMediationInfos(),
                    layer.getWaterfall().getStatuses().asList())
            }
            return result
        }
        return null
    }

    /**
     * Current banner size; setBannerSize changes it and getMediationOrder and isAdReady use it to
     * pick a banner layer.
     */
    private var bannerSize = AdSize.BANNER
    private val onAdLoadEvent = CASEvent<AdLoadCallback>()
    private val onStatusChanged = CASEvent<AdStatusListener>()
    /**
     * Created lazily by loadBanner and replaced with a whole new map in applySettings, so callers
     * should not hold on to the map.
     */
    private var bannerLayers = mutableMapOf<AdSize, BannerLayer>()
    private var interstitialLayer: AdLayer
    private var rewardedLayer: AdLayer
    /**
     * Default settings until loadRemoteSettings or action 14 replaces them; the layers built in
     * init use this default.
     */
    private var settingsData = AdsSettingsData()

    override fun getManagerID(): String = managerId

    override fun isDemoAdMode(): Boolean = demoMode

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun setBannerSize(value: AdSize) {
        // Repeating the current size is ignored, so no resize task is queued.
        if (bannerSize == value) return
        val message = "Banner size changed to $value"
        if (AdapterManager.isDebugEnabled()) Log.v("CAS", message)
        // The runnable captures the old size before the field is updated, so action 8 can find the
        // layer stored under the previous size.
        CASHandler.runOrPost(ActionRunnable(8, bannerSize, value))
        bannerSize = value
    }

    override fun getBannerSize(): AdSize = bannerSize

    override fun setEnabled(type: AdType, value: Boolean) {
        val message = "Set enabled processing by user of type $type to $value"
        if (AdapterManager.isDebugEnabled()) Log.v("CAS", message)
        // Only the bitmask change and layer enabling run on the handler, so isEnabled may still
        // report the old value until the task runs.
        CASHandler.runOrPost(ActionRunnable(7, type, value))
    }

    override fun isEnabled(type: AdType): Boolean {
        val flag = type.toFlag()
        // All bits of the flag must be set; for example, with enabledFlags 5 (binary 101), flag 4
        // gives 5 and 4 = 4, so true, and flag 2 gives 0, so false.
        return enabledFlags and flag == flag
    }

    override fun isFullscreenAdVisible(): Boolean = FullscreenContent.isShowing()

    override fun isAdReady(type: AdType): Boolean {
        return when (type) {
            AdType.Banner -> {
                // Any exception from the banner layer is reported as not ready instead of reaching
                // the caller.
                try {
                    bannerLayers[bannerSize]?.isReady(false, false) == true
                } catch (e: Throwable) {
                    false
                }
            }
            AdType.Interstitial, AdType.Rewarded -> {
                // Fullscreen layers are checked with both arguments true, while banners above pass
                // false for both.
                getLayer(type)?.isReady(true, true) == true
            }
            else -> false
        }
    }

    override fun setLastPageAdContent(value: LastPageAdContent?) {
        // Null is accepted and clears the content; a non-null value with an empty destination URL
        // is rejected and the previous content is kept.
        if (value != null && value.destinationURL.isEmpty()) {
            Log.e("CAS", "Last Page Ad should " +
                    "always have a non-empty destination URL. " +
                    "Please fill ad fields and try again to apply the content.")
        } else {
            lastPageAd = value
        }
    }

    override fun getLastPageAdContent(): LastPageAdContent? = lastPageAd

    override fun loadInterstitial() {
        CASHandler.runOrPost(ActionRunnable(2))
    }

    override fun loadRewardedAd() {
        CASHandler.runOrPost(ActionRunnable(3))
    }

    override fun loadRewardedVideo() {
        loadRewardedAd()
    }

    /**
     * Always returns false, whatever type and callback are passed.
     */
    override fun isValidCallback(type: AdType, callback: AdCallback): Boolean = false

    @Deprecated("")
    override fun hideBanner() {
    }

    override fun setManualPauseControl(on: Boolean) {
    }

    @Deprecated("")
    override fun show(type: AdType, callback: AdCallback?) {
        when (type) {
            // The deprecated overload passes no Activity, so action 4 or 5 receives null as its
            // first argument.
            AdType.Interstitial -> CASHandler.runOrPost(
                ActionRunnable(4, argument2 = callback))
            AdType.Rewarded -> CASHandler.runOrPost(
                ActionRunnable(5, argument2 = callback))
            else -> Log.e("CAS", "You are trying to show an invalid ad type. " +
                    "Only Interstitial and Rewarded Ads are supported.")
        }
    }

    @Deprecated("")
    override fun show(type: AdType) {
        show(type, null)
    }

    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        CASHandler.runOrPost(ActionRunnable(4, activity, callback))
    }

    override fun showRewardedAd(activity: Activity, callback: AdCallback?) {
        CASHandler.runOrPost(ActionRunnable(5, activity, callback))
    }

    override fun getOnAdLoadEvent(): CASEvent<AdLoadCallback> = onAdLoadEvent

    override fun getOnStatusChanged(): CASEvent<AdStatusListener> = onStatusChanged

    /**
     * Uses the waterfall view for the current banner size and returns an empty list when no layer
     * exists.
     */
    override fun getMediationOrder(type: AdType): List<MediationInfo> {
        val pair = getInternalRef(type, false, bannerSize)
        return pair?.first ?: emptyList()
    }

    override fun getMediationStatus(type: AdType): List<AdStatusHandler>  {
        val pair = getInternalRef(type, false, bannerSize)
        return pair?.second ?: emptyList()
    }

    override fun getLastActiveMediation(type: AdType): String {
        // Reads a stored value whose key is the fixed prefix followed by the enum name of the
        // type.
        return SettingsManager.read("lastadsinfoshowmediation${type.name}")
    }

    override fun enableAppReturnAds(callback: AdCallback) {
        // App return ads are switched on the handler through actions 16, 17 and 18, not directly.
        CASHandler.runOrPost(ActionRunnable(16, callback))
    }

    override fun disableAppReturnAds() {
        CASHandler.runOrPost(ActionRunnable(17))
    }

    override fun skipNextAppReturnAds() {
        CASHandler.runOrPost(ActionRunnable(18))
    }

    /**
     * Banners return null here because they are kept per size in bannerLayers.
     */
    fun getLayer(type: AdType): AdLayer? {
        return when (type) {
            AdType.Interstitial -> interstitialLayer
            AdType.Rewarded -> rewardedLayer
            else -> null
        }
    }

    private var lastPageAd: LastPageAdContent? = null
    /**
     * Holds the pending settings retry so action 14 can cancel it once an update arrives.
     */
    private var currentJob: CASJob? = null

    /**
     * Properties declared above run their initializers before this block, so settingsData already
     * exists when the first layers are built with empty arrays.
     */
    init {
        interstitialLayer = AdLayer(AdType.Interstitial, settingsData,
            IntArray(0), null)
        rewardedLayer = AdLayer(AdType.Rewarded, settingsData,
            IntArray(0), null)
        // One weak reference is shared by both layers and the SdkContext registration, so none of
        // them keeps the manager alive.
        val weakRef = WeakReference(this)
        interstitialLayer.setManager(weakRef)
        rewardedLayer.setManager(weakRef)
        SdkContext.registerManager(getManagerID(), weakRef)
    }

    fun getSettings(): AdsSettingsData = settingsData

    fun loadRemoteSettings() {
        // Demo mode skips both the cache and the network and applies the demo settings at once.
        if (demoMode) {
            if (AdapterManager.isDebugEnabled()) {
                Log.d("CAS", "Apply DEMO ad data for test")
            }
            settingsData = SettingsManager.loadDemo()
            applySettings()
            return
        }
        settingsData = SettingsManager.load(SdkContext.getContext(), getManagerID())
        // Cached settings marked actual are applied without asking the server.
        if (settingsData.actual) {
            if (AdapterManager.isDebugEnabled()) {
                Log.d("CAS", "Remote Settings loaded from cache")
            }
            applySettings()
            return
        }
        val metaData = AdapterManager.getMetaData()
        // Metadata can block server updates; the cached data is then applied even though it is not
        // actual.
        if (metaData?.get("disableServerUpdate") == "1") {
            Log.w("CAS", "LoadRemote: Server Update disabled by metadata")
            applySettings()
            return
        }
        if (AdapterManager.isDebugEnabled()) {
            Log.d("CAS", "Require update Remote Settings")
        }
        val loader = RemoteSettingsLoader(this, enabledFlags)
        // When an update is needed the retry is scheduled first; the listener hears of a failure
        // right away if there is no network but stays set, so a later applySettings can still
        // report success.
        if (loader.needUpdate()) {
            scheduleRetry()
            if (!loader.hasNetwork()) {
                initListener?.onInitialization(false, "No network")
            }
        } else {
            applySettings()
        }
    }

    private fun scheduleRetry() {
        // After a delay of 10000 the job checks the network; with no connection it schedules
        // itself again, otherwise it runs action 14 with null, which applies the current settings.
        currentJob = CASHandler.post(10000) {
            if (CASHandler.isNetworkConnected()) postSettingsUpdate(null)
            else scheduleRetry()
        }
    }

    private fun postSettingsUpdate(data: AdsSettingsData?) {
        CASHandler.runOrPost(ActionRunnable(14, data))
    }

    /**
     * Entry point for results from outside; null marks a failed update, and the current settings
     * are still applied.
     */
    fun applyRemoteSettings(data: AdsSettingsData?) {
        postSettingsUpdate(data)
    }

    fun postBannerLoad(container: CASBannerInternal) {
        CASHandler.runOrPost(ActionRunnable(11, container))
    }

    private fun applySettings() {
        // The watchdog is global and created at most once, only when analytics bit 32 is set; if
        // creation throws, the field stays null and a later call tries again.
        if (AdapterManager.anrWatchdog == null && isAnalyticsEnabled(32)) {
            try {
                val observer = AnrWatchdog()
                observer.start()
                AdapterManager.anrWatchdog = observer
            } catch (th: Throwable) {
                Log.e("CAS", "Catch Create ANR observer:" + th.javaClass.name, th)
            }
        }
        // Analytics are turned off in demo mode or when bit 8 is set in collectAnalytics.
        if (demoMode || isAnalyticsEnabled(8)) {
            AdapterManager.setAnalyticsEnabled(false)
        }
        SettingsManager.setPrivacy(settingsData.privacy)
        SettingsManager.setCancelNetLvl(settingsData.cancelNetLvl)
        // A value of -1 or below keeps the existing interval; 0 and above overwrite it.
        if (settingsData.banner_refresh > -1) {
            CAS.getSettings().bannerRefreshInterval = settingsData.banner_refresh
            val message = "The interval display Banner between load next Ad changed to " +
                    "${settingsData.banner_refresh} seconds by Remote Settings"
            if (AdapterManager.isDebugEnabled()) Log.d("CAS", message)
        }
        if (settingsData.inter_delay > -1) {
            CAS.getSettings().setInterstitialInterval(settingsData.inter_delay)
            val message = ("The interval between impressions Interstitial Ad changed to " +
                    settingsData.inter_delay + " seconds by Remote Settings")
            if (AdapterManager.isDebugEnabled()) Log.d("CAS", message)
        }
        settingsData.privacy?.let {
            if (AdapterManager.isDebugEnabled()) {
                Log.d("CAS", "Server apply privacy policy: $it")
            }
        }
        if (AdapterManager.isDebugEnabled()) {
            Log.d("CAS", "Create mediation with layers: " + settingsData.providers.size)
        }
        // Marks the in-memory settings as actual before providers and layers are built from them.
        settingsData.actual = true
        // The index passed to AdapterManager is the provider's position in the list, null entries
        // included.
        settingsData.providers.forEachIndexed { index, info ->
            if (info != null) {
                AdapterManager.applySettings(info, getSettings(), index)
            } else Log.w("CAS", "Create are empty info")
        }
        // Bidding data is applied after every provider has been set up.
        BiddingDeviceInfo.applyRemoteData(SdkContext.getContext(), settingsData)
        AdapterManager.applyBidding()

        if (isDemoAdMode()) {
            // Placements are logged in binary, so enabledFlags 6 prints as 110.
            Log.e("CAS", "Initialization complete in TEST AD MODE by CAS version: " +
                    "${CAS.getSDKVersion()} for enabled placements: " +
                    "${Integer.toString(enabledFlags, 2)}\n" +
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                    "Make sure you replace these test ad mode to FALSE before publishing your app.\n" +
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
        } else {
            Log.d("CAS", "Initialization complete with id: ${getManagerID()} " +
                    "by CAS version: ${CAS.getSDKVersion()} for enabled placements: " +
                    Integer.toString(enabledFlags, 2))
            val context = SdkContext.getContextOrNull()
            if (context != null) {
                if (SettingsManager.isDebugNeeded(context)) {
                    Log.d("CAS", SettingsManager.debugInfo(context))
                }
            }
        }

        val ref4Layers = WeakReference(this)
        // Recreate the layers with the applied settings, keeping the state of the old ones
        val newBannerList = mutableMapOf<AdSize, BannerLayer>()
        // Every existing banner layer is rebuilt for its size and takes over the old layer's state
        // whatever the flags are.
        bannerLayers.forEach { (size, layer) ->
            val newLayer = BannerLayer(AdType.Banner, settingsData,
                settingsData.Banner, size)
            newLayer.setManager(ref4Layers)
            newLayer.transferFrom(layer)
            newBannerList[size] = newLayer
        }
        bannerLayers = newBannerList
        val newInterLayer = AdLayer(AdType.Interstitial, settingsData,
            settingsData.Interstitial, null)
        newInterLayer.setManager(ref4Layers)
        // Old interstitial state carries over only while bit 2 is set; otherwise the new layer
        // starts fresh and the old one is dropped.
        if (enabledFlags and 2 == 2) {
            newInterLayer.transferFrom(interstitialLayer)
        }
        interstitialLayer = newInterLayer
        val newRewardedLayer = AdLayer(AdType.Rewarded, settingsData,
            settingsData.Rewarded, null)
        newRewardedLayer.setManager(ref4Layers)
        if (enabledFlags and 4 == 4) {
            newRewardedLayer.transferFrom(rewardedLayer)
        }
        rewardedLayer = newRewardedLayer

        // The listener is cleared before posting action 15, so later applySettings calls never
        // report initialization again.
        initListener?.let {
            initListener = null
            CASHandler.main(ActionRunnable(15, it))
        }
    }

    fun isAnalyticsEnabled(flag: Int): Boolean {
        // Same all-bits test as isEnabled; with collectAnalytics 40 (binary 101000), flags 8 and
        // 32 are true and flag 2 is false.
        return settingsData.collectAnalytics and flag == flag
    }

    fun loadBanner(container: CASBannerInternal) {
        // A layer is created on first use for each container size and stored before loading, so
        // later loads and getInternalRef find it.
        val layer = bannerLayers[container.size]
        if (layer == null) {
            val newLayer = BannerLayer(AdType.Banner, settingsData,
                settingsData.Banner, container.size)
            newLayer.setManager(WeakReference(this))
            bannerLayers[container.size] = newLayer
            newLayer.loadAd(container)
        } else layer.loadAd(container)
    }

    fun onAdStatusChanged(status: AdStatusHandler) {
        var node = getOnStatusChanged().root
        while (node != null) {
            val next = node.next // copy next if handler remove self
            // A throwing listener is logged and skipped, so the remaining listeners are still
            // called.
            try {
                node.value.onAdStatusChanged(status)
            } catch (th: Throwable) {
                Log.e("CAS", "Catched SafeEvent", th)
            }
            node = next
        }
    }

    /**
     * Work is sent through CASHandler.runOrPost with a numeric action code. Arguments are passed
     * untyped and cast back for each code, so the caller must pass the types that code expects.
     */
    private inner class ActionRunnable(
        private val actionType: Int,
        private val argument1: Any? = null,
        private val argument2: Any? = null
    ) : Runnable {

        override fun run() {
            when (actionType) {
                // Loading resets the layer first, so each request starts a new load.
                2 -> {
                    interstitialLayer.reset()
                    interstitialLayer.load()
                }
                3 -> {
                    rewardedLayer.reset()
                    rewardedLayer.load()
                }
                // Codes 4 and 5 use safe casts, so a missing or wrong Activity or callback becomes
                // null; the third argument is true for interstitials and false for rewarded ads.
                4 ->
                    interstitialLayer.show(
                        argument1 as? Activity,
                        argument2 as? AdCallback,
                        true
                    )
                5 ->
                    rewardedLayer.show(
                        argument1 as? Activity,
                        argument2 as? AdCallback,
                        false
                    )
                8 -> {
                    // Uses a hard cast; if no layer exists for the old size, the resize is
                    // dropped.
                    val layer = bannerLayers[argument1 as AdSize] ?: return
                    layer.setSize(argument2 as AdSize)
                }
                11 -> loadBanner(argument1 as CASBannerInternal)
                14 -> {
                    // Cancelling here stops the retry loop once any update, successful or failed,
                    // is handled.
                    currentJob?.cancel()
                    currentJob = null
                    val data = argument1 as? AdsSettingsData
                    if (data != null) {
                        if (AdapterManager.isDebugEnabled()) {
                            Log.d("CAS", "Update Remote settings success")
                        }
                        // Only non-null data replaces the settings; in both cases applySettings
                        // runs and rebuilds the layers.
                        settingsData = data
                    } else if (AdapterManager.isDebugEnabled()) {
                        Log.d("CAS", "Update Remote settings failed")
                    }
                    applySettings()
                }
                // Enabling sets the bit and re-enables the matching layers, while disabling only
                // clears the bit and leaves the layers as they are.
                7 -> {
                    val type = argument1 as AdType
                    val value = argument2 as Boolean
                    val flag = type.toFlag()
                    if (value) {
                        enabledFlags = enabledFlags or flag
                        when (flag) {
                            1 -> bannerLayers.forEach { (_, layer) -> layer.enable() }
                            2 -> interstitialLayer.enable()
                            4 -> rewardedLayer.enable()
                        }
                    } else enabledFlags = (enabledFlags or flag) xor flag
                }
                // Runs on the main thread through CASHandler.main and always reports success with
                // no error text.
                15 -> {
                    (argument1 as OnInitializationListener).onInitialization(true, null)
                }
                16 -> {
                    AppReturnAds.enable(this@MediationManagerImpl, argument1 as AdCallback)
                }
                17 -> {
                    AppReturnAds.disable(this@MediationManagerImpl)
                }
                18 -> {
                    AppReturnAds.skipNext()
                }
            }
        }
    }
}
