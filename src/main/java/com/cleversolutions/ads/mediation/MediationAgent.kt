package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.adTypeOf
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.content.AdContent
import com.cleversolutions.internal.mediation.AgentLoadListener
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.RequestUnit

/**
 * One network's ad of one format. Request status: 0 loaded, 1 idle, 2 loading, 3 failed, 4 timed out.
 * Load events reach the load listener and show events the content listener, both on the CASHandler thread.
 */
abstract class MediationAgent : RequestUnit, AdStatusHandler {
    private var info: MediationInfo? = null
    private var manager: MediationLogger? = null
    private var loadListener: AgentLoadListener? = null
    private var contentListener: AdContent? = null
    private var reqStatus = 1
    private var nextRequestTime = 0L
    internal var price = 0.0

    var message = ""
    var isOverpriced = false
    override var adType = AdType.None
    override var priceAccuracy = 2
    override val identifier: String
        get() = info?.identifier ?: getNetwork()
    override val error: String?
        get() = message
    override val status: String
        get() = if (isAdCached()) "Loaded" else message

    val contextService = ContextService()
    val context: Context
        get() = manager?.getContext() ?: contextService.context
    val adSettings: AdsSettings
        get() = CAS.getSettings()

    /** A delay set by a failure must pass before the next request. */
    val isRequestAllowed: Boolean
        get() = System.currentTimeMillis() >= nextRequestTime

    override fun getNetwork(): String = info?.net ?: ""

    override fun getCpm(): Double = price

    override fun getVersionInfo(): String = ""

    override fun isAdCached(): Boolean = reqStatus == 0

    override fun toggleIgnoreMode() {}

    open fun isAdReady(): Boolean = isAdCached()

    open fun isShowWithoutNetwork(): Boolean = true

    fun getCurrStatus(): Int = reqStatus

    /** Binds the agent to its network entry, ad type (1, 2, 4) and the layer or auction that logs for it. */
    fun initManager(manager: MediationLogger?, info: MediationInfo, type: Int) {
        this.manager = manager
        this.info = info
        adType = adTypeOf(type)
    }

    fun setLoadListener(listener: AgentLoadListener?) {
        loadListener = listener
    }

    internal fun setContentListener(listener: AdContent?) {
        contentListener = listener
    }

    abstract fun requestAd()

    open fun showAd() {}

    open fun disposeAd() {
        reqStatus = 1
    }

    override fun beginRequest() {
        reqStatus = 2
        try {
            requestAd()
        } catch (e: Throwable) {
            onAdFailedToLoad(e.toString())
        }
    }

    override fun onRequestTimeout() {
        reqStatus = 4
        message = "Timeout"
        loadListener?.onFailedToLoad(this)
    }

    fun onRequestFailed(delayMillis: Long, status: Int) {
        reqStatus = status
        nextRequestTime = System.currentTimeMillis() + delayMillis
    }

    fun requestMainThread() {
        CASHandler.main {
            try {
                onRequestMainThread()
            } catch (e: Throwable) {
                onAdFailedToLoad(e.toString())
            }
        }
    }

    open fun onRequestMainThread() {}

    /** Shows on the main thread; a throw there is a show failure. */
    fun tryShowAd() {
        CASHandler.main {
            try {
                showAd()
            } catch (e: Throwable) {
                showFailed(e.toString())
            }
        }
    }

    fun safeDisposeAd() {
        try {
            disposeAd()
        } catch (e: Throwable) {
            warning("Dispose failed: $e")
        }
    }

    fun destroyMainThread(target: Any?) {
        if (target == null) return
        CASHandler.main {
            try {
                onDestroyMainThread(target)
            } catch (e: Throwable) {
                warning("Destroy failed: $e")
            }
        }
    }

    open fun onDestroyMainThread(target: Any) {}

    fun findActivity(): Activity = context as? Activity ?: contextService.activity

    fun onAdLoaded() {
        reqStatus = 0
        message = ""
        // Through the main thread first: network callbacks keep their ad just after this call.
        CASHandler.main { CASHandler.post { loadListener?.onLoaded(this) } }
    }

    /** The code names the reason (2 no connection, 3 no fill, ...); only the message and delay are kept. */
    fun onAdFailedToLoad(message: String?, code: Int, delay: Float = -1f) {
        onAdFailedToLoad(message, delay)
    }

    /** A negative delay, in seconds, means the default of 10 seconds before the next request. */
    open fun onAdFailedToLoad(message: String?, delay: Float = -1f) {
        this.message = message ?: "No Fill"
        onRequestFailed(if (delay < 0f) 10000L else (delay * 1000).toLong(), 3)
        CASHandler.post { loadListener?.onFailedToLoad(this) }
    }

    fun onAdShown() {
        CASHandler.post { contentListener?.notifyShown(this) }
    }

    fun onAdClicked() {
        CASHandler.post { contentListener?.notifyClick(this) }
    }

    fun onAdCompleted() {
        CASHandler.post { contentListener?.onRewarded(this) }
    }

    /** A closed ad is spent, so the agent is idle again. */
    fun onAdClosed() {
        reqStatus = 1
        CASHandler.post { contentListener?.onClosed(this) }
    }

    fun showFailed(message: String) {
        CASHandler.post { contentListener?.onShowFailed(this, message, 10000L) }
    }

    fun log(msg: String, logOnly: Boolean = false) {
        manager?.log("[$identifier] $msg", logOnly) ?: Log.d("CAS", "[$identifier] $msg")
    }

    fun warning(msg: String) {
        manager?.logWarning("[$identifier] $msg") ?: Log.w("CAS", "[$identifier] $msg")
    }
}
