/*
 * Builds a settings object from the service's JSON in one pass of fromJSON, with typed defaults
 * for every key it reads that is missing. Arrays become fixed-size primitive arrays, and text keys
 * that are null or absent stay null. The two delay integers default to -1, and the other integers
 * default to 0.
 */
package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.NetworkInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * The mediation settings of one manager, in the JSON form the settings service sends and the cache
 * keeps. The Banner, Interstitial and Rewarded lists hold indices into providers.
 */
class AdsSettingsData {
    var providers = arrayOf<NetworkInfo?>()
    var Banner = IntArray(0)
    var Interstitial = IntArray(0)
    var Rewarded = IntArray(0)
    var bEcpm = FloatArray(0)
    var iEcpm = FloatArray(0)
    var rEcpm = FloatArray(0)
    var admob_app_id: String? = null
    var ironsource_app_id: String? = null
    var applovin_app_id: String? = null
    var banner_refresh = -1
    var inter_delay = -1
    var privacy: String? = null
    var cancelNetLvl = 0
    var collectAnalytics = 0
    var actual = false
    var waterfallName: String? = null
    var userIP: String? = null
    var appName: String? = null
    var appCategories: String? = null
    var blockedAdCategories: String? = null

    companion object {
        fun fromJSON(obj: JSONObject) = AdsSettingsData().apply {
            val list = obj.optJSONArray("providers") ?: JSONArray()
            // An entry that is not a JSON object becomes null instead of being dropped, so the
            // index lists for each format still point at the right providers.
            providers = Array(list.length()) { i -> list.optJSONObject(i)?.let { NetworkInfo.fromJSON(it) } }
            Banner = ints(obj.optJSONArray("Banner"))
            Interstitial = ints(obj.optJSONArray("Interstitial"))
            Rewarded = ints(obj.optJSONArray("Rewarded"))
            bEcpm = floats(obj.optJSONArray("bEcpm"))
            iEcpm = floats(obj.optJSONArray("iEcpm"))
            rEcpm = floats(obj.optJSONArray("rEcpm"))
            admob_app_id = text(obj, "admob_app_id")
            ironsource_app_id = text(obj, "ironsource_app_id")
            applovin_app_id = text(obj, "applovin_app_id")
            banner_refresh = obj.optInt("banner_refresh", -1)
            inter_delay = obj.optInt("inter_delay", -1)
            privacy = text(obj, "privacy")
            cancelNetLvl = obj.optInt("cancelNetLvl")
            collectAnalytics = obj.optInt("collectAnalytics")
            waterfallName = text(obj, "waterfallName")
            userIP = text(obj, "userIP")
            appName = text(obj, "appName")
            appCategories = text(obj, "appCategories")
            blockedAdCategories = text(obj, "blockedAdCategories")
        }

        /**
         * isNull is true for an absent key and for a JSON null, so both give null rather than a
         * string from optString.
         */
        private fun text(obj: JSONObject, key: String) = if (obj.isNull(key)) null else obj.optString(key)

        /**
         * A missing array gives an empty one, and array!! is reached only when the length is above
         * zero; items that are not numbers read as 0.
         */
        private fun ints(array: JSONArray?) = IntArray(array?.length() ?: 0) { array!!.optInt(it) }

        /**
         * Here an item that is not a number reads as NaN, the default of optDouble.
         */
        private fun floats(array: JSONArray?) =
            FloatArray(array?.length() ?: 0) { array!!.optDouble(it).toFloat() }
    }
}
