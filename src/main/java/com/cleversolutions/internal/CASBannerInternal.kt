package com.cleversolutions.internal

import android.content.Context
import android.util.AttributeSet
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.internal.mediation.MediationManagerImpl

/**
 * The banner container: asks its manager (the last one built when none is given) for a banner of
 * its size once attached to a window, shows the one it gets, loads the next one after the banner
 * refresh interval and shows nothing while the manager has banners disabled.
 */
open class CASBannerInternal(
    context: Context,
    attrs: AttributeSet?,
    private var ownManager: MediationManager?
) : SdkState(context, attrs) {
    private var content: BannerContent? = null
    private val refresh = Runnable { onRefresh() }

    override var size: AdSize = AdSize.BANNER
        set(value) {
            if (field == value) return
            field = value
            if (isAttachedToWindow) loadNextAd()
        }

    override val manager: MediationManager?
        get() = ownManager ?: SdkContext.getManager()

    override var isAutoloadEnabled = true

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
        (manager as? MediationManagerImpl)?.postBannerLoad(this)
    }

    override fun loadNextAd() {
        hide()
        tryLoadAd()
    }

    override fun onBannerReady(content: BannerContent) {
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
            if (isAutoloadEnabled && error.code != 1002) scheduleRefresh()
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
        if (interval > 0 && isAutoloadEnabled) postDelayed(refresh, interval * 1000L)
    }

    private fun onRefresh() {
        if (content?.isRefreshPaused == true) scheduleRefresh()
        else loadNextAd()
    }
}
