package com.cleversolutions.ads.mediation

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.bidding.BiddingDeviceInfo
import com.cleversolutions.internal.mediation.AdapterLookup
import com.cleversolutions.internal.mediation.AdapterManager
import com.cleversolutions.internal.mediation.NetworkInfo
import org.json.JSONObject
import kotlin.reflect.KClass

/**
 * One ad network: starts its SDK once and builds its agents and bidding units from the settings.
 * State: 0 initialized, 1 not initialized yet, 2 initializing, 3 failed.
 */
abstract class MediationAdapter(val net: String) {
    var appID = ""
    val adTypeECPM = FloatArray(3)
    var state = 1
        private set
    var errorMessage = ""
        private set
    val isInitialized: Boolean
        get() = state == 0
    open val isEarlyInit = false
    open val adapterVersion = ""
    open val requiredVersion = ""
    /** The default makes AdapterLookup look for the network's activity by name. */
    open val networkClass: KClass<out Any> = AdapterLookup::class
    val settings: AdsSettings
        get() = CAS.getSettings()
    val contextService = ContextService()
    val userID = ""
    private val initListeners = ArrayList<MediationInitListener>()

    open fun getVersionAndVerify(): String = ""

    fun subscribeOnInit(listener: MediationInitListener) {
        initListeners.add(listener)
    }

    fun initialize() {
        if (state != 1) return
        state = 2
        CASHandler.main {
            try {
                initMain()
            } catch (e: Throwable) {
                onInitialized(false, e.toString())
            }
        }
    }

    /** Starts the SDK on the main thread; it must end in onInitialized. */
    protected open fun initMain() {
        onInitialized(true, "")
    }

    fun onInitialized(success: Boolean, error: String) {
        if (!success) warning("Initialization failed: $error")
        CASHandler.post {
            state = if (success) 0 else 3
            errorMessage = error
            for (listener in initListeners) listener.onMediationInitialized(this)
            initListeners.clear()
        }
    }

    fun getMetaData(key: String): String? = AdapterManager.getMetaData()?.get(key)

    fun warning(msg: String) {
        Log.w("CAS", "[$net] $msg")
    }

    /** Takes the app id from the entry's "AppId" when the settings gave none for the network. */
    open fun prepareSettings(info: NetworkInfo) {
        if (appID.isEmpty()) appID = info.settings.optString("AppId")
    }

    open fun onMuteAdSoundsChanged(isMuted: Boolean) {}

    open fun onDebugModeChanged(isDebug: Boolean) {}

    open fun onInitSecondProcess(context: Context) {}

    open fun buildBiddingRequest(settings: JSONObject, filter: AdType, biddingJSON: JSONObject) {}

    fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        val agent = createAgent(1, info, size) as MediationBannerAgent
        agent.size = size
        return bind(agent, info, 1)
    }

    fun initInterstitial(info: MediationInfo) = bind(createAgent(2, info, null), info, 2)

    fun initRewarded(info: MediationInfo) = bind(createAgent(4, info, null), info, 4)

    /** Null when the network has no bidding unit. */
    fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit? =
        createBidding(type, info, size)?.also { it.bannerSize = size }

    /** Waterfall agents are priced by the network's eCPM from the settings. */
    private fun <T : MediationAgent> bind(agent: T, info: MediationInfo, type: Int): T {
        agent.initManager(null, info, type)
        agent.price = BiddingDeviceInfo.getNetworkEcpm(net, type)
        agent.priceAccuracy = 1
        return agent
    }

    /** The entry's id for the format: settings "banner", "inter" or "reward", with the suffix if given. */
    protected fun readUnitId(info: MediationInfo, type: Int, suffix: String = ""): String =
        info.settings.optString((if (type == 1) "banner" else if (type == 2) "inter" else "reward") + suffix)

    /** Type 1 banner, 2 interstitial, 4 rewarded; throws for a format the network lacks. */
    protected open fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent =
        throw NotImplementedError()

    protected open fun createBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit? = null
}
