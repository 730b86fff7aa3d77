/*
 * Connects the AppLovin SDK to the mediation layer. initMain applies consent, CCPA and age flags,
 * builds the SDK settings and starts initialization, and onSdkInitialized then reports success
 * through onInitialized. The resulting sdk instance is shared with every agent that createAgent
 * builds, and the mute and debug callbacks also use it. These calls therefore depend on initMain
 * having run first. Bid zones in bidZones are passed to the SDK at initialization only when the
 * list is non-empty.
 */
package com.cleversolutions.adapters

import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.communicator.AppLovinCommunicatorSubscriber
import com.applovin.sdk.AppLovinGender
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.adapters.applovin.AppLovinBannerAgent
import com.cleversolutions.adapters.applovin.AppLovinIncentivizedAgent
import com.cleversolutions.adapters.applovin.AppLovinInterstitialAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import java.util.Calendar
import kotlin.reflect.KClass

open class AppLovinAdapter(net: String = "AppLovin") : MediationAdapter(net), AppLovinSdk.SdkInitializationListener,
    AppLovinCommunicatorSubscriber {

    override val adapterVersion = "11.3.3.0"
    override val requiredVersion = "11.3.3"
    override val networkClass: KClass<out Any> = AppLovinFullscreenActivity::class
    /**
     * Ad unit ids handed to the SDK during initMain; exposed read-only through usesBidZones.
     */
    private val bidZones = ArrayList<String>()
    /**
     * Assigned only in initMain; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdk: AppLovinSdk

    override fun getVersionAndVerify(): String {
        return AppLovinSdk.VERSION
    }

    override fun getCommunicatorId(): String {
        return "cleveradssolutions"
    }

    val usesBidZones: List<String>
        get() = bidZones

    override fun initMain() {
        // With no configured app id, a built-in key is used, and the key chosen depends on whether
        // taggedAudience equals 2.
        if (appID.isEmpty()) {
            appID = if (settings.taggedAudience == 2)
                "APPLOVIN_SDK_KEY_PLACEHOLDER_1"
            else
                "APPLOVIN_SDK_KEY_PLACEHOLDER_2"
        }
        // The MAX subclass initializes with the activity and others with the plain context; the
        // same context goes to every privacy setter and to the SDK instance.
        val isMax = this is MAXAdapter
        val initContext = if (isMax) contextService.activity else contextService.context
        // An "AL_gdpr" metadata value overrides settings: "1" grants consent and anything else
        // denies it. Without it, userConsent 1 grants, other non-zero values deny, and 0 leaves
        // the SDK default untouched.
        getMetaData("AL_gdpr")?.let {
            AppLovinPrivacySettings.setHasUserConsent(it == "1", initContext)
        }?: run {
            val gdpr = settings.userConsent
            if (gdpr != 0) AppLovinPrivacySettings.setHasUserConsent(gdpr == 1, initContext)
        }
        // For "AL_ccpa", any value except "0" sets do-not-sell. Without it, ccpaStatus 2 allows
        // sale, other non-zero values forbid it, and 0 sets nothing.
        getMetaData("AL_ccpa")?.let {
            AppLovinPrivacySettings.setDoNotSell(it != "0", initContext)
        }?: run {
            val ccpa = settings.ccpaStatus
            if (ccpa != 0) AppLovinPrivacySettings.setDoNotSell(ccpa != 2, initContext)
        }
        // Every audience other than taggedAudience 2 is flagged as age-restricted.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(settings.taggedAudience != 2, initContext)
        val sdkSettings = AppLovinSdkSettings(initContext)
        sdkSettings.isMuted = settings.mutedAdSounds
        if (settings.debugMode) sdkSettings.setVerboseLogging(true)
        if (settings.testDeviceIDs.isNotEmpty()) sdkSettings.setTestDeviceAdvertisingIds(
            settings.testDeviceIDs.toList()
        )
        if (bidZones.isNotEmpty()) sdkSettings.setInitializationAdUnitIds(bidZones)
        val instance = AppLovinSdk.getInstance(appID, sdkSettings, initContext)
        sdk = instance
        // The provider is marked as max for the MAX subclass, or when metadata "AL_max" equals
        // "1".
        if (isMax || getMetaData("AL_max") == "1") instance.mediationProvider = "max"

        if (userID.isNotEmpty()) instance.userIdentifier = userID
        val targetingData = instance.targetingData
        val targetingOptions = CAS.targetingOptions
        // Gender 1 maps to male and 2 to female; any other value leaves the targeting gender
        // unset.
        if (targetingOptions.gender == 1) {
            targetingData.gender = AppLovinGender.MALE
        } else if (targetingOptions.gender == 2) {
            targetingData.gender = AppLovinGender.FEMALE
        }
        try {
            // Birth year is the current calendar year minus age; for example, age 30 gives the
            // current year minus 30. A failure is only logged, so initialization still proceeds.
            if (targetingOptions.age > 0) {
                targetingData.yearOfBirth = Calendar.getInstance().apply {
                    add(Calendar.YEAR, -targetingOptions.age)
                }.get(Calendar.YEAR)
            }
        } catch (t: Throwable) {
            warning(t.toString())
        }
        // Completion arrives asynchronously in onSdkInitialized.
        instance.initializeSdk(this)
    }

    /**
     * Type 1 gives a banner, 2 an interstitial, and any other type a rewarded agent; every agent
     * receives the sdk created in initMain.
     */
    override fun createAgent(type: Int, info: MediationInfo, size: AdSize?): MediationAgent {
        val zone = readUnitId(info, type)
        return when (type) {
            1 -> AppLovinBannerAgent(zone, sdk)
            2 -> AppLovinInterstitialAgent(zone, sdk)
            else -> AppLovinIncentivizedAgent(zone, sdk)
        }
    }

    /**
     * Success is reported whatever the config holds, including null.
     */
    override fun onSdkInitialized(config: AppLovinSdkConfiguration?) {
        // AppLovin SDK is initialized
        onInitialized(true, "")
    }

    override fun onMessageReceived(message: AppLovinCommunicatorMessage?) {
        // Communicator messages are only logged as warnings.
        warning(message.toString())
    }

    override fun onMuteAdSoundsChanged(isMuted: Boolean) {
        // Runtime changes go straight to the live SDK settings, so this needs sdk to be assigned
        // already.
        sdk.settings.isMuted = isMuted
    }

    override fun onDebugModeChanged(isDebug: Boolean) {
        sdk.settings.setVerboseLogging(isDebug)
    }
}
