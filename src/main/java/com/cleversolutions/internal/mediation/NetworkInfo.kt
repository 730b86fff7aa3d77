/*
 * Reads one provider entry from JSON into a network name, label, settings and bidding flag.
 */
package com.cleversolutions.internal.mediation

import org.json.JSONObject

/** One network entry of the settings' providers. */
class NetworkInfo(
    val net: String,
    val label: String,
    val settings: JSONObject,
    val bidding: Boolean
) {
    fun getIdentifier(): String = label.ifEmpty { net }

    companion object {
        /**
         * Missing keys give empty strings, false and an empty settings object, so no field is
         * null.
         */
        fun fromJSON(obj: JSONObject) = NetworkInfo(
            obj.optString("net"), obj.optString("label"),
            obj.optJSONObject("settings") ?: JSONObject(), obj.optBoolean("bidding")
        )
    }
}
