package com.cleversolutions.internal

import android.content.Context
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.content.BannerContent

/**
 * The banner container: asks the last manager built for a banner of its size once attached to a
 * window, shows the one it gets, loads the next one after the banner refresh interval and shows
 * nothing while the manager has banners disabled.
 */
open class CASBannerInternal(context: Context) : SdkState(context) {
    private var content: BannerContent? = null
    private val refresh = Runnable { onRefresh() }

    override var size: AdSize = AdSize.BANNER
        set(value) {
            if (field == value) return
            field = value
            if (isAttachedToWindow) loadNextAd()
        }

    override val manager: MediationManager?
        get() = SdkContext.getManager()

    override val isAutoloadEnabled = true

    override val isAdReady: Boolean
        get() = content != null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (content == null) tryLoadAd() else scheduleRefresh()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(refresh)
        super.onDetachedFromWindow()
    }

    override fun tryLoadAd() {
        SdkContext.getManager()?.postBannerLoad(this)
    }

    override fun loadNextAd() {
        hide()
        tryLoadAd()
    }

    override fun onBannerReady(content: BannerContent) {
        // A container that left its window refuses the banner and keeps it alive for the live one
        if (!isAttachedToWindow) return
        val old = this.content
        if (old != null && old.agent != content.agent) {
            old.detachFrom(this, false)
            old.destroy()
        }
        this.content = null
        if (manager?.isEnabled(AdType.Banner) != true || !content.attachTo(this)) {
            content.destroy()
            return
        }
        this.content = content
        content.notifyImpression()
        scheduleRefresh()
    }

    override fun onBannerEmpty(error: AdError) {
        CASHandler.main {
            hide()
            // Tries again after the refresh interval, unless banners are disabled
            if (error.code != 1002) scheduleRefresh()
        }
    }

    private fun hide() {
        removeCallbacks(refresh)
        content?.let {
            it.detachFrom(this, false)
            it.destroy()
        }
        content = null
    }

    private fun scheduleRefresh() {
        removeCallbacks(refresh)
        val interval = CAS.getSettings().bannerRefreshInterval
        if (interval > 0) postDelayed(refresh, interval * 1000L)
    }

    private fun onRefresh() {
        if (content?.isRefreshPaused == true) scheduleRefresh()
        else loadNextAd()
    }
}
