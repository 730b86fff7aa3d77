package com.cleversolutions.internal.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationInitListener
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.CASLogger
import com.cleversolutions.internal.SdkContext
import com.cleversolutions.internal.bidding.BiddingAuction
import com.cleversolutions.internal.bidding.BiddingDeviceInfo
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.lastpagead.LastPageAdAgent
import java.lang.ref.WeakReference

/** The network agents of one ad type in the waterfall order, with their info. */
internal class Waterfall(val infos: List<MediationInfo>) {
    /** Created at load time, once the network is initialized. */
    val agents = arrayOfNulls<MediationAgent>(infos.size)

    fun getMediationInfos(): List<MediationInfo> = infos

    fun getStatuses(): Array<out AdStatusHandler> = agents.filterNotNull().toTypedArray()
}

/**
 * Loads the ads of one type: first the bidding auction over the bidding units of the settings, then
 * the waterfall agents in order, each until one fills. Runs on the CASHandler thread.
 */
internal open class AdLayer(
    val adType: AdType,
    data: AdsSettingsData,
    waterfallData: IntArray,
    size: AdSize?
) : AgentLoadListener, MediationInitListener {
    private var managerRef = WeakReference<MediationManagerImpl>(null)
    val manager: MediationManagerImpl?
        get() = managerRef.get()
    var contextRef: WeakReference<Context>? = null
    var activityRef = WeakReference<Activity>(null)
    val loadListener: AgentLoadListener
        get() = this
    open val label: String
        get() = adType.name

    private val size = size ?: AdSize.BANNER
    private val waterfall: Waterfall
    private val bidding: BiddingAuction
    private val timer = MediationTimer()
    /** Index of the waterfall agent to try next. */
    private var position = 0
    /** The bidding unit that won the last auction, until its ad is shown. */
    private var winner: BiddingUnit? = null

    init {
        val infos = ArrayList<MediationInfo>()
        val units = ArrayList<BiddingUnit>()
        for (index in waterfallData) {
            val provider = data.providers.getOrNull(index) ?: continue
            val adapter = AdapterManager.getAdapter(provider.net) ?: continue
            val info = MediationInfo(provider.net, provider.getIdentifier(), provider.settings)
            if (!provider.bidding) infos += info
            else adapter.initBidding(adType.toFlag(), info, size)?.let { units += it }
        }
        waterfall = Waterfall(infos)
        bidding = BiddingAuction(adType, units, WeakReference(this))
    }

    fun setManager(ref: WeakReference<MediationManagerImpl>) {
        managerRef = ref
    }

    fun getBidding() = bidding

    fun getWaterfall() = waterfall

    /** The highest price the waterfall agents expect. */
    fun getFloorPrice(): Double =
        waterfall.infos.maxOfOrNull { BiddingDeviceInfo.getNetworkEcpm(it.net, adType.toFlag()) } ?: 0.0

    /** The manager's banner size changed: containers now of that size leave this layer's queue. */
    fun setSize(size: AdSize) {
        (this as? BannerLayer)?.removeBySize(size)
    }

    fun isReady(checkInterval: Boolean, instantly: Boolean): Boolean {
        if (checkInterval && !isIntervalPassed()) return false
        return findAgent(instantly) != null
    }

    private fun isIntervalPassed(): Boolean {
        if (adType != AdType.Interstitial) return true
        val interval = CAS.getSettings().getInterstitialInterval() * 1000L
        return System.currentTimeMillis() - AdapterManager.lastInterstitialClosedAt.get() >= interval
    }

    /** The loaded agent of the highest price; instantly: only one that can be shown now. */
    fun findAgent(instantly: Boolean): MediationAgent? {
        val network = !instantly || CASHandler.isNetworkConnected()
        val fromWaterfall = waterfall.agents.firstOrNull {
            it != null && it.isAdCached() && (network || it.isShowWithoutNetwork())
        }
        val fromBidding = bidding.findReadyUnit()?.agent
        if (fromBidding == null || fromWaterfall != null && fromWaterfall.getCpm() > fromBidding.getCpm())
            return fromWaterfall
        return fromBidding
    }

    fun reset() {
        if (!timer.isActive) position = 0
    }

    fun load() {
        val manager = manager ?: return
        if (!manager.isEnabled(adType)) {
            onLoadError(1002)
            return
        }
        prepareLoad()
        loadNext()
    }

    fun prepareLoad() {
        reset()
        val won = winner
        if (won != null && won.agent?.getCurrStatus() == 1) {
            // The won ad was shown, so the unit bids again
            bidding.resetUnit(won)
            winner = null
        }
        if (bidding.isIdle() && bidding.getBidItems().isNotEmpty()) bidding.startBidding()
    }

    fun loadNext() {
        CASHandler.runOrPost(Runnable { processNext() })
    }

    fun enable() {
        flushPending()
    }

    /** Loads what waits for this layer: for full screen ads, the next ad when loading is automatic. */
    open fun flushPending() {
        if (CAS.getSettings().loadingMode != 0 && findAgent(false) == null) load()
    }

    fun transferFrom(source: AdLayer) {
        source.timer.cancel()
        transferQueueFrom(source)
        flushPending()
    }

    open fun transferQueueFrom(source: AdLayer) {}

    /** Goes on with loading: the auction's winner first, then the waterfall from the current position. */
    fun processNext() {
        if (timer.isActive || !bidding.isIdle()) return
        val unit = bidding.getBidItems().firstOrNull()
        if (unit != null && unit.isAdCached() && unit.getCurrStatus() == 0) {
            if (unit != winner) {
                winner = unit
                bidding.sendWinNotice(unit, getFloorPrice())
                return
            }
            if (unit.agent?.isAdCached() == true) {
                loadFromQueue()
                return
            }
        }
        while (position < waterfall.infos.size) {
            val info = waterfall.infos[position]
            val adapter = AdapterManager.getAdapter(info.net)
            if (adapter == null || adapter.state !in 0..2) {
                position++
                continue
            }
            if (adapter.state != 0) {
                // Goes on once the network is initialized
                adapter.subscribeOnInit(this)
                adapter.initialize()
                return
            }
            val agent = waterfall.agents[position] ?: try {
                when (adType) {
                    AdType.Banner -> adapter.initBanner(info, size)
                    AdType.Interstitial -> adapter.initInterstitial(info)
                    else -> adapter.initRewarded(info)
                }.also { waterfall.agents[position] = it }
            } catch (e: Throwable) {
                warning("Create agent [${info.identifier}] failed: $e")
                position++
                continue
            }
            if (agent.isAdCached()) {
                loadFromQueue()
                return
            }
            if (!agent.isRequestAllowed) {
                position++
                continue
            }
            agent.setLoadListener(this)
            timer.schedule(agent, 5L)
            return
        }
        onLoadError(3)
    }

    override fun onMediationInitialized(adapter: MediationAdapter) {
        loadNext()
    }

    override fun onLoaded(agent: MediationAgent) {
        CASHandler.runOrPost(Runnable {
            timer.cancel()
            agent.setLoadListener(null)
            notifyCpm(agent.getCpm(), true)
            manager?.onAdStatusChanged(agent)
            loadFromQueue()
        })
    }

    override fun onFailedToLoad(agent: MediationAgent) {
        CASHandler.runOrPost(Runnable {
            timer.cancel()
            agent.setLoadListener(null)
            manager?.onAdStatusChanged(agent)
            if (waterfall.agents.getOrNull(position) == agent) position++
            processNext()
        })
    }

    /** The auction's winner has loaded its ad. */
    fun onBidFinished() {
        loadFromQueue()
    }

    /** The unit's bid changed, so it is no longer the chosen winner; one still holding its won bid stays. */
    fun removeUnit(unit: BiddingUnit) {
        if (unit == winner && !unit.isAdCached()) winner = null
        manager?.onAdStatusChanged(unit)
    }

    fun notifyCpm(cpm: Double, fromWaterfall: Boolean) {
        log((if (fromWaterfall) "Loaded" else "Bid") + " with cpm: $cpm")
    }

    /** An ad is loaded: tells the app. */
    open fun loadFromQueue() {
        notifyLoadEvent { it.onAdLoaded(adType) }
    }

    /** No network filled: tells the app. */
    open fun onLoadError(errorCode: Int) {
        val message = AdError(errorCode).message
        warning("Load failed: $message")
        notifyLoadEvent { it.onAdFailedToLoad(adType, message) }
    }

    private fun notifyLoadEvent(action: (AdLoadCallback) -> Unit) {
        var node = manager?.getOnAdLoadEvent()?.root
        while (node != null) {
            val next = node.next
            try {
                action(node.value)
            } catch (e: Throwable) {
                CASLogger.e(e, "Catched SafeEvent")
            }
            node = next
        }
    }

    /**
     * Shows the loaded ad of the highest price in a FullscreenContent, or the last page ad when
     * none is loaded; checkInterval: only when the interstitial interval has passed.
     */
    fun show(activity: Activity?, callback: AdCallback?, checkInterval: Boolean) {
        if (activity != null) {
            activityRef = WeakReference(activity)
            SdkContext.setActivity(activity)
        }
        val content = FullscreenContent(this, callback)
        val manager = manager
        if (manager == null || !manager.isEnabled(adType)) {
            content.notifyShowFailed(1002)
            return
        }
        if (checkInterval && !isIntervalPassed()) {
            content.notifyShowFailed(1003)
            return
        }
        val agent = findAgent(true)
        val lastPage = manager.getLastPageAdContent()
        when {
            agent != null -> CASHandler.main { content.show(agent) }
            lastPage != null -> CASHandler.main {
                content.show(LastPageAdAgent(lastPage, adType))
            }
            else -> {
                content.notifyShowFailed(1001)
                load()
            }
        }
    }

    /** After a failed impression: shows the next loaded ad instead, or reports the failure. */
    fun notifyShowFailure(activity: Activity?, callback: AdCallback?, checkInterval: Boolean) {
        CASHandler.runOrPost(Runnable { show(activity, callback, checkInterval) })
    }

    fun onAgentClosed() {
        CASHandler.runOrPost(Runnable { flushPending() })
    }

    fun onAgentFailed(agent: MediationAgent) {
        manager?.onAdStatusChanged(agent)
    }

    fun log(message: String) {
        if (AdapterManager.isDebugEnabled()) Log.d("CAS", "$label | $message")
    }

    fun warning(message: String) {
        CASLogger.w("$label | $message")
    }

    fun error(message: String) {
        Log.e("CAS", "$label | $message")
    }
}
