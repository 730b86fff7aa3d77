/*
 * Loads a Mintegral bidding banner from a bid token and reports its events to the mediation banner
 * agent. requestAd moves to the main thread, where onRequestMainThread builds a hidden
 * MBBannerView sized from the bid parameters, registers this agent as its listener and loads the
 * bid. The view is kept in bannerView and exposed through view until a load failure or disposeAd
 * destroys it and clears the reference. When the banner opens or closes full-screen content, the
 * agent pauses or resumes its refresh timer.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class MintegralBannerAgent(
    private val params: BannerBidRequestParams,
    private val bidToken: String,
) : MediationBannerAgent(), BannerAdListener {
    private var bannerView: MBBannerView? = null

    override val view: MBBannerView? get() = bannerView

    fun setBannerView(view: MBBannerView?) {
        bannerView = view
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        setRefreshTimerPause(false)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        setBannerView(null)
    }

    override fun getVersionInfo(): String = "MAL_16.1.11"

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onCloseBanner(ids: MBridgeIds?) {}

    override fun onDestroyMainThread(component: Any) {
        super.onDestroyMainThread(component)
        // Only MBBannerView components get release(); any other component gets just the base
        // handling.
        if (component is MBBannerView) {
            component.release()
        }
    }

    override fun onLeaveApp(ids: MBridgeIds?) {}

    /**
     * The view is destroyed and cleared before the failure is reported, so view is already null
     * afterwards.
     */
    override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
        destroyMainThread(view)
        setBannerView(null)
        onAdFailedToLoad(message)
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLogImpression(ids: MBridgeIds?) {}

    override fun onRequestMainThread() {
        val view = MBBannerView(context)
        view.visibility = View.GONE
        view.init(
            BannerSize(BannerSize.DEV_SET_TYPE, params.width, params.height),
            params.getmPlacementId(),
            params.getmUnitId()
        )
        view.setBannerAdListener(this@MintegralBannerAgent)
        view.layoutParams = createLayoutParams()
        setBannerView(view)
        view.loadFromBid(bidToken)
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showFullScreen(ids: MBridgeIds?) {
        setRefreshTimerPause(true)
    }
}
