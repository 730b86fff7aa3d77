/*
 * Holds one shared settings object and one shared targeting object, and builds managers. A builder
 * collects a manager id, an init listener, the enabled ad types as flag bits and a test mode.
 * initialize then prepares the SDK context with the activity, creates the manager and starts
 * loading its remote settings.
 */
package com.cleversolutions.ads.android

import android.app.Activity
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.internal.SdkContext
import com.cleversolutions.internal.mediation.MediationManagerImpl

/** Entry point: the shared settings and the builder of managers. */
object CAS {
    /**
     * Every manager reads this single settings instance.
     */
    private val adsSettings = AdsSettings()

    val targetingOptions = TargetingOptions()

    @JvmStatic
    fun getSettings(): AdsSettings = adsSettings

    /** The manager built last while the app holds it, else null. */
    @JvmStatic
    fun getManager(): MediationManager? = SdkContext.getManager()

    @JvmStatic
    fun buildManager() = ManagerBuilder()

    @JvmStatic
    fun getSDKVersion() = "2.7.2"

    class ManagerBuilder internal constructor() {
        private var managerId = ""
        private var initListener: OnInitializationListener? = null
        /**
         * 7 is 1 | 2 | 4, so banner, interstitial and rewarded are all enabled unless withAdTypes
         * replaces the flags.
         */
        private var enabledFlags = 7
        private var testAdMode = false

        fun withManagerId(managerId: String) = apply { this.managerId = managerId }

        fun withInitListener(listener: OnInitializationListener?) = apply { initListener = listener }

        fun withAdTypes(vararg types: AdType) = apply {
            // The flags are rebuilt from scratch: Banner and Rewarded give 1 | 4 = 5, and an empty
            // call gives 0.
            enabledFlags = types.fold(0) { flags, type -> flags or type.toFlag() }
        }

        fun withTestAdMode(enabled: Boolean) = apply { testAdMode = enabled }

        /** Makes the manager, which becomes CAS.getManager(), and starts loading its settings. */
        fun initialize(activity: Activity): MediationManager {
            // The SDK context must be set up with the activity before the manager is created.
            SdkContext.initialize(activity)
            val manager = MediationManagerImpl(managerId, enabledFlags, initListener, testAdMode)
            // Remote settings start loading before the manager is returned, so the caller gets it
            // while that load is still in progress.
            manager.loadRemoteSettings()
            return manager
        }
    }
}
