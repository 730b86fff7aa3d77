/*
 * Loads one Pangle express banner for a unit id, optionally against a bid token, and exposes it as
 * a View. requestAd sizes the slot from loadedSizeIndex; the load callback keeps and renders the
 * first ad, and the banner counts as loaded only once onRenderSuccess has stored the rendered
 * view. disposeAd destroys the kept ad and clears both fields.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cleversolutions.ads.mediation.MediationBannerAgent

class PangleBannerAgent(
    private val unitId: String,
    private val bidToken: String?
) : MediationBannerAgent(),
    TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener {

    private var bannerView: View? = null
    private var expressAd: TTNativeExpressAd? = null

    override fun disposeAd() {
        super.disposeAd()
        // The loaded express ad is destroyed; after disposal getView returns null until the next
        // render succeeds.
        expressAd?.destroy()
        expressAd = null
        bannerView = null
    }

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override val view: View? get() = bannerView

    override fun requestAd() {
        val slot = AdSlot.Builder()
            .setCodeId(unitId)
            .setNativeAdType(1)
            .setAdCount(1)
            .withBid(bidToken)
        // Size index 2 is the medium rectangle
        if (loadedSizeIndex == 2) {
            // Any index other than 2 falls back to 320x50.
            slot.setExpressViewAcceptedSize(300f, 250f)
        } else {
            slot.setExpressViewAcceptedSize(320f, 50f)
        }
        TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(slot.build(), this)
    }

    // Base callbacks
    override fun onError(code: Int, message: String?) {
        onAdFailedToLoad("$message Code: $code", if (code == -16) 5f else -1f)
    }

    // Ad Loading callbacks
    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        if (!ads.isNullOrEmpty()) {
            // Kept before rendering so disposeAd can destroy it even if rendering has not
            // finished; only the first ad is used, which matches setAdCount(1).
            expressAd = ads[0]
            ads[0].render()
            ads[0].setExpressInteractionListener(this)
        }
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        onAdFailedToLoad(msg)
    }

    override fun onRenderSuccess(view: View, width: Float, height: Float) {
        // The view comes from the render callback, so getView stays null from the request until
        // this point.
        bannerView = view
        onAdLoaded()
    }

    override fun onAdClicked(view: View?, type: Int) {
        onAdClicked()
    }

    /**
     * Show and dismiss events are not forwarded to the mediation base.
     */
    override fun onAdShow(view: View?, type: Int) {

    }

    override fun onAdDismiss() {

    }
}
