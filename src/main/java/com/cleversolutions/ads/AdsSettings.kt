package com.cleversolutions.ads

import com.cleversolutions.internal.mediation.AdapterManager

/** The settings shared by every manager, read through CAS.getSettings(). */
class AdsSettings {
    /** 0 unknown, 1 accepted, 2 denied. */
    var userConsent = 0

    /** 0 unknown, 1 opted out of sale, 2 sale allowed. */
    var ccpaStatus = 0

    /** 0 unknown, 1 children, 2 not children. */
    var taggedAudience = 0

    var isAnalyticsCollectionEnabled = false

    /** 0 loads only on the manager's load calls; any other value loads automatically. */
    var loadingMode = 1

    /** Seconds between banner refreshes. */
    var bannerRefreshInterval = 30

    private var interInterval = 0

    /** Seconds between interstitial impressions. */
    fun getInterstitialInterval(): Int = interInterval

    fun setInterstitialInterval(seconds: Int) {
        interInterval = seconds
    }

    var mutedAdSounds = false

    /** The library's debug mode: its debug logs and the adapters' debug settings. */
    var debugMode: Boolean
        get() = AdapterManager.isNativeDebug
        set(value) {
            AdapterManager.isNativeDebug = value
        }

    var testDeviceIDs: Set<String> = emptySet()

    var isExecuteCallbacksInUIThread = true
}
