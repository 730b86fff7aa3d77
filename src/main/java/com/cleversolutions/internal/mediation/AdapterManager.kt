/*
 * Holds the process-wide registry of mediation adapters, building it lazily from the known network
 * list on first request and reusing that map afterward. Settings can block networks by name. When
 * settings are applied, per-network app IDs and eCPM values are merged into each adapter. Debug
 * and mute changes are posted to CASHandler and reach only adapters that are already initialized,
 * while bidding requests from all adapters are gathered into one JSON object. In a second process
 * the adapters are notified and the map is then emptied.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.AnrWatchdog
import com.cleversolutions.internal.CASLogger
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

internal object AdapterManager {

    val netNames = mutableListOf<String>()
    /**
     * Stays null until getAdapters builds it, so hasAdapter, initEarlyAdapters and both
     * dispatchers see nothing before that first call.
     */
    private var adapters: ConcurrentHashMap<String, MediationAdapter>? = null
    var settings: Map<String, String>? = null
    var autoInit = true
    var sdkVersion = ""
    var secondProcess: Boolean? = null

    var anrWatchdog: AnrWatchdog? = null
    private var nativeDebug = false
    val lastInterstitialClosedAt = AtomicLong()

    var isNativeDebug: Boolean
        get() = nativeDebug
        set(value) {
            // An unchanged value neither logs nor dispatches.
            if (nativeDebug == value) return
            CASLogger.w("Native debug mode changed to $value")
            nativeDebug = value
            // Posted, so adapters are notified on the handler's thread; if the map is still null
            // at that moment, no adapter is told.
            CASHandler.post { adapters?.dispatchOnDebugModeChanged(value) }
        }

    /**
     * Creates the adapters on first access, skipping blocked and unavailable networks.
     */
    @Synchronized
    fun getAdapters(): Map<String, MediationAdapter> {
        val current = adapters
        if (current != null)
            return current
        // The value is split on single spaces and matched exactly, so "AdMob MAX" blocks those two
        // names; a missing key blocks nothing.
        val blockNets = settings?.get("blockNets")?.split(' ')
        val result = ConcurrentHashMap<String, MediationAdapter>()
        for (net in AdNetwork.values()) {
            if (net.isEmpty())
                continue
            val reason: String
            if (blockNets?.contains(net) == true) {
                reason = "Network in black list"
            } else {
                val lookup = AdapterLookup.loadAdapter(net)
                // A skipped lookup is dropped silently, unlike the three logged reasons.
                if (lookup.skipped)
                    continue
                if (lookup.sdkMissing) {
                    reason = "SDK Not Found"
                } else {
                    val adapter = lookup.adapter
                    if (adapter != null) {
                        result[net] = adapter
                        continue
                    }
                    reason = "Adapter Not Found"
                }
            }
            CASLogger.d("Create [$net]: $reason")
        }
        // The version report runs only in native debug mode; an adapter whose version call throws
        // still appears, by name only.
        if (isNativeDebug) {
            val info = StringBuilder("Create mediation:")
            for (entry in result) {
                info.append("\n - ")
                info.append(entry.key)
                info.append(": ")
                try {
                    info.append(entry.value.getVersionAndVerify())
                } catch (error: Throwable) {
                    // The version is optional in this report
                }
            }
            CASLogger.d(info.toString())
        }
        // getAdapters is synchronized, so one map is built however many threads ask at once.
        adapters = result
        return result
    }

    fun getAdapter(net: String): MediationAdapter? {
        return getAdapters()[net]
    }

    fun hasAdapter(net: String): Boolean {
        // Does not trigger creation, so it returns false for every network until getAdapters has
        // run.
        return adapters?.get(net) != null
    }

    /**
     * One char per known network: '1' when its adapter is available, else '0'.
     */
    fun getNetworksMask(): String {
        // Each position follows AdNetwork.values() order, so with three networks and only the
        // second loaded the result is "010"; empty names always give '0'.
        val adapters = getAdapters()
        val networks = AdNetwork.values()
        val mask = CharArray(networks.size)
        for ((index, net) in networks.withIndex()) {
            mask[index] = if (adapters[net] == null) '0' else '1'
        }
        return String(mask)
    }

    fun applySettings(
        info: NetworkInfo,
        data: AdsSettingsData,
        order: Int
    ) {
        val adapter = getAdapter(info.net) ?: return
        // An existing app ID is kept. MAX and AppLovin both take the AppLovin ID, and a null from
        // the data leaves the ID empty.
        if (adapter.appID.isEmpty()) {
            when (adapter.net) {
                "AdMob" -> data.admob_app_id
                "IronSource" -> data.ironsource_app_id
                "MAX" -> data.applovin_app_id
                "AppLovin" -> data.applovin_app_id
                else -> null
            }?.let {
                adapter.appID = it
            }
        }
        // Indices 0, 1 and 2 select bEcpm, iEcpm and rEcpm inside applyEcpm.
        for (typeIndex in 0 until 3)
            adapter.applyEcpm(typeIndex, data, order)
        try {
            // A throwing adapter is only logged, so the caller carries on.
            adapter.prepareSettings(info)
        } catch (error: Throwable) {
            CASLogger.d("Apply settings [${info.getIdentifier()}] with error: $error")
        }
    }

    private fun MediationAdapter.applyEcpm(
        typeIndex: Int,
        data: AdsSettingsData,
        order: Int
    ) {
        val customECPMs = when (typeIndex) {
            0 -> data.bEcpm
            1 -> data.iEcpm
            2 -> data.rEcpm
            else -> return
        }
        // The order picks this adapter's entry in the custom list; an index past the end or a
        // price of zero or less leaves the eCPM unchanged.
        if (order < customECPMs.size) {
            val userPrice = customECPMs[order]
            if (userPrice > 0f) {
                // A zero eCPM takes the user price as is; otherwise the two are averaged, so 2.0
                // and 4.0 give 3.0.
                adTypeECPM[typeIndex] =
                    if (adTypeECPM[typeIndex] == 0f) userPrice else (userPrice + adTypeECPM[typeIndex]) * 0.5f
            }
        }
    }

    private fun MutableMap<String, MediationAdapter>.dispatchOnDebugModeChanged(value: Boolean) {
        for (it in entries) {
            try {
                // Each adapter is guarded separately, so one failure is logged and the rest are
                // still notified.
                if (it.value.isInitialized)
                    it.value.onDebugModeChanged(value)
            } catch (error: Throwable) {
                CASLogger.e(error, "Build bidding request ${it.value.net}")
            }
        }
    }

    private fun MutableMap<String, MediationAdapter>.dispatchOnMuteChanged(value: Boolean) {
        for (it in entries) {
            try {
                if (it.value.isInitialized)
                    it.value.onMuteAdSoundsChanged(value)
            } catch (error: Throwable) {
                CASLogger.e(error, "Build bidding request ${it.value.net}")
            }
        }
    }

    fun buildBiddingRequests(settings: JSONObject, filter: AdType): JSONObject {
        val adapters = getAdapters()
        val biddingJSON = JSONObject()
        for (it in adapters) {
            try {
                it.value.buildBiddingRequest(settings, filter, biddingJSON)
            } catch (error: Throwable) {
                CASLogger.e(error, "Build bidding request ${it.value.net}")
            }
        }
        // With no adapter contributing, the empty object is returned without the "adNetworks"
        // wrapper.
        if (biddingJSON.length() == 0) {
            return biddingJSON
        }
        val data = JSONObject()
        data.put("adNetworks", biddingJSON)
        return data
    }

    fun initEarlyAdapters() {
        // Works only on an existing map; it never creates adapters.
        adapters?.run {
            for (it in this) {
                if (it.value.isEarlyInit)
                    it.value.initialize()
            }
        }
    }

    fun initSecondProcess(context: Context) {
        secondProcess = true
        CASLogger.d(
            "Second process initialized!\n" +
                    "The second process could be created by services such as Yandex App Metric.\n" +
                    "The code in the Application.onCreate() method runs for each processes.\n" +
                    "Make sure the third party libraries is only initialized in the main process."
        )
        // Writes the backing field directly, bypassing the setter's log and dispatch.
        nativeDebug = false
        // Calling getAdapters here may build the whole map just to notify it.
        for (it in getAdapters()) {
            try {
                it.value.onInitSecondProcess(context)
            } catch (error: Throwable) {
                CASLogger.e(error, "Init second process ${it.value.net}")
            }
        }
        // The map is cleared rather than set to null, so later getAdapters calls return this empty
        // map instead of rebuilding it.
        adapters?.clear()
    }

    fun isDebugEnabled(): Boolean = isNativeDebug

    fun getMetaData(): Map<String, String>? = settings

    fun setAnalyticsEnabled(value: Boolean) {
        CAS.getSettings().isAnalyticsCollectionEnabled = value
    }

    /** Settings applied: the networks that start early begin their initialization. */
    fun applyBidding() {
        initEarlyAdapters()
    }

    fun setMuteAdSounds(value: Boolean) {
        CASHandler.post {
            // Like debug changes, this reaches only initialized adapters and does nothing before
            // the map exists.
            adapters?.dispatchOnMuteChanged(value)
        }
    }

}
