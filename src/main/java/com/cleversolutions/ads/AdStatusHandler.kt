package com.cleversolutions.ads

/** State of one ad source: a network agent, a bidding unit or an app open ad. */
interface AdStatusHandler {
    val adType: AdType

    fun getNetwork(): String

    val identifier: String

    fun getCpm(): Double

    /** 2 means the network gave no price. */
    val priceAccuracy: Int

    val error: String?

    val status: String

    fun isAdCached(): Boolean

    fun getVersionInfo(): String

    fun toggleIgnoreMode()
}
