/*
 * Gives the app a read-only view of an AdStatusHandler on show: it passes most values through but
 * reports the CPM cut to 90% (for example, 2.0 becomes 1.8) or 0.0 when priceAccuracy is 2, gives
 * empty error and status, and always reports the ad as cached.
 */
package com.cleversolutions.internal.content

import com.cleversolutions.ads.AdStatusHandler

internal class DiscountedStatusHandler(private val handler: AdStatusHandler) : AdStatusHandler {
    override val adType get() = handler.adType
    override fun getNetwork() = handler.getNetwork()
    override val identifier get() = handler.identifier
    
    override fun getCpm() = if (handler.priceAccuracy == 2) 0.0 else handler.getCpm() * 0.9
    override val priceAccuracy get() = handler.priceAccuracy

    override val error get() = ""
    override val status get() = ""
    override fun isAdCached() = true
    override fun getVersionInfo() = handler.getVersionInfo()

    override fun toggleIgnoreMode() {}
}
