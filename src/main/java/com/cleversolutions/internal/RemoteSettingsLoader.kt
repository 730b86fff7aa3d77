package com.cleversolutions.internal

import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.MediationManagerImpl
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the settings of the manager from the settings service at the address in the system
 * property "ads.service.url" (GET <url>/settings/<managerId>), caches them for the next start and
 * hands them to the manager, or null on failure.
 */
internal class RemoteSettingsLoader(
    private val manager: MediationManagerImpl,
    enabledFlags: Int
) : Runnable {
    private val serviceUrl: String? = System.getProperty("ads.service.url")

    /** False when no settings service is set; otherwise starts the request when online. */
    fun needUpdate(): Boolean {
        if (serviceUrl.isNullOrEmpty()) return false
        if (hasNetwork()) Thread(this, "Settings loader").start()
        return true
    }

    fun hasNetwork(): Boolean = CASHandler.isNetworkConnected()

    override fun run() {
        val managerId = manager.getManagerID()
        val data = try {
            val connection = URL("$serviceUrl/settings/$managerId").openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                if (connection.responseCode != 200) throw Exception("HTTP ${connection.responseCode}")
                val json = connection.inputStream.bufferedReader().use { it.readText() }
                val settings = AdsSettingsData.fromJSON(JSONObject(json))
                SettingsManager.save(managerId, json)
                settings
            } finally {
                connection.disconnect()
            }
        } catch (e: Throwable) {
            CASLogger.w("Load remote settings failed: $e")
            null
        }
        manager.applyRemoteSettings(data)
    }
}
