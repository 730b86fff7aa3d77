/*
 * Keeps settings per manager in one private SharedPreferences file: save stores the JSON and the
 * time of saving under keys ending in the manager id, and load turns them back into
 * AdsSettingsData marked actual while younger than cacheLifetime. It also builds the demo
 * settings, a debug line and error messages.
 */
package com.cleversolutions.internal

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.mediation.AdapterManager
import com.cleversolutions.internal.mediation.NetworkInfo
import org.json.JSONObject

internal object SettingsManager {
    /** Time unit of the load timeouts: MediationTimer waits requestTimeout / n millis. */
    const val requestTimeout = 50000L

    /** Cached settings younger than this are applied without asking the settings service. */
    private const val cacheLifetime = 24 * 60 * 60 * 1000L

    /** Nothing reads these two settings back from here. */
    fun setPrivacy(value: String?) {}

    fun setCancelNetLvl(value: Int) {}

    /**
     * Null while SdkContext has no context; save then writes nothing.
     */
    fun getPreferences(): SharedPreferences? =
        SdkContext.getContextOrNull()?.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE)

    fun read(key: String): String = getPreferences()?.getString(key, null) ?: ""

    fun save(managerId: String, json: String) {
        getPreferences()?.edit()?.putString("settings$managerId", json)
            ?.putLong("settingsTime$managerId", System.currentTimeMillis())?.apply()
    }

    /**
     * Reads through the given context rather than SdkContext, so it does not depend on initialize
     * having run.
     */
    fun load(context: Context, managerId: String): AdsSettingsData {
        val prefs = context.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE)
        // With nothing cached, default settings come back with actual left at its default.
        val json = prefs.getString("settings$managerId", null) ?: return AdsSettingsData()
        return try {
            AdsSettingsData.fromJSON(JSONObject(json)).apply {
                // A missing time reads as 0, making the age huge and actual false; settings saved
                // an hour ago give 3,600,000 < 86,400,000, so true.
                actual = System.currentTimeMillis() - prefs.getLong("settingsTime$managerId", 0) < cacheLifetime
            }
        } catch (e: Throwable) {
            // Unreadable JSON is logged and replaced by defaults; the stored entry stays as it is.
            Logcat.e("Read cached settings", e)
            AdsSettingsData()
        }
    }

    /** Settings of test-ad mode: every demo network in each waterfall, with its test unit ids. */
    fun loadDemo(): AdsSettingsData {
        val data = AdsSettingsData()
        data.providers = arrayOf(
            NetworkInfo("AdMob", "AdMob", JSONObject()
                .put("banner", "ca-app-pub-3940256099942544/6300978111")
                .put("inter", "ca-app-pub-3940256099942544/1033173712")
                .put("reward", "ca-app-pub-3940256099942544/5224354917"), false)
        )
        // Indices 0 to n-1, one per provider in order, shared by all three waterfalls; with one
        // provider this is [0].
        val all = IntArray(data.providers.size) { it }
        data.Banner = all
        data.Interstitial = all
        data.Rewarded = all
        return data
    }

    fun isDebugNeeded(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun debugInfo(context: Context): String =
        "Debug info: package ${context.packageName}, SDK ${CAS.getSDKVersion()}, " +
                "networks ${AdapterManager.getNetworksMask()}"

    fun errorMessageFor(code: Int): String = AdError(code).message
}
