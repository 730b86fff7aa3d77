/*
 * An abstract FrameLayout that the banner layer drives: the layer reads its size, manager and
 * readiness, asks it to load through tryLoadAd or loadNextAd, and reports the outcome through
 * onBannerReady or onBannerEmpty.
 */
package com.cleversolutions.internal

import android.content.Context
import android.widget.FrameLayout
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.internal.content.BannerContent

/** A banner container as the banner layer sees it. */
abstract class SdkState(context: Context) : FrameLayout(context) {
    abstract var size: AdSize
    abstract val manager: MediationManager?
    abstract val isAdReady: Boolean
    abstract val isAutoloadEnabled: Boolean

    abstract fun tryLoadAd()

    abstract fun loadNextAd()

    internal abstract fun onBannerReady(content: BannerContent)

    /** Called on any thread. */
    abstract fun onBannerEmpty(error: AdError)
}
