package com.cleversolutions.ads.mediation

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdSize
import java.util.concurrent.atomic.AtomicBoolean

/** A banner agent: its view, its size, and whether the container may refresh it now. */
abstract class MediationBannerAgent(isBidding: Boolean = false) : MediationAgent() {
    abstract val view: View?
    var size: AdSize = AdSize.BANNER
    var refreshable = false
    val refreshPaused = AtomicBoolean()

    /** 0 banner, 1 leaderboard, 2 medium rectangle. */
    val loadedSizeIndex: Int
        get() = when (size) {
            AdSize.LEADERBOARD -> 1
            AdSize.MEDIUM_RECTANGLE -> 2
            else -> 0
        }

    fun setRefreshTimerPause(paused: Boolean) {
        refreshPaused.set(paused)
    }

    fun createLayoutParams() = ViewGroup.LayoutParams(size.widthPixels(context), size.heightPixels(context))

    open fun pause() {}

    open fun resume() {}

    fun impressionComplete() {
        log("Impression complete", true)
    }
}
