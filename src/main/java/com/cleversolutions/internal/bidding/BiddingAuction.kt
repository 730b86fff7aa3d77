/*
 * Runs a bidding auction over a list of bidding units for one ad layer, which is held only weakly.
 * Construction drops cross-mediation units, forwarding their data to a MAX unit, and sorts the
 * rest. startBidding posts a BidRequestRunner to CASHandler, and its results come back through
 * onBidSuccess, onBidFailed and onTaskDone. Once a winner reaches sendWinNotice, a clearing price
 * is sent, the winner's agent loads content under a MediationTimer, and the load callbacks either
 * send loss notices and finish the bid or remove the unit and ask the controller to process the
 * next one. The units list order, currentTask and timer are shared across all these paths.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.CASLogger
import com.cleversolutions.internal.mediation.AdLayer
import com.cleversolutions.internal.mediation.AgentLoadListener
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.AdapterManager
import com.cleversolutions.internal.mediation.MediationTimer
import java.lang.ref.WeakReference
import java.util.Comparator
import kotlin.DeprecationLevel
import org.json.JSONObject

/**
 * The class is both a Comparator and a (BiddingUnit) -> Boolean predicate, so that init can pass
 * `this` straight to removeAll and sortWith.
 */
internal class BiddingAuction(
    private val adType: AdType,
    private val units: MutableList<BiddingUnit>,
    private var controller: WeakReference<AdLayer>
) : Comparator<BiddingUnit>, MediationLogger, AgentLoadListener, (BiddingUnit) -> Boolean {

    private var timer = MediationTimer()
    /**
     * The floor price is captured once at construction and falls back to 0.0 if the controller is
     * already gone.
     */
    private val floorPrice = controller.get()?.getFloorPrice() ?: 0.0
    private var currentTask: BidRequestRunner? = null

    init {
        // Each unit is tested by invoke, so cross-mediation units are removed before the first
        // sort ranks the remaining ones.
        units.removeAll(this)
        units.sortWith(this)
    }

    /** Removes cross mediation units, passing their data to the MAX unit when present */
    override fun invoke(unit: BiddingUnit): Boolean {
        // Any CrossMediationBiddingUnit returns true and is removed whether or not forwarding
        // worked. Only a "max" mediation is forwarded, and only to the first unit whose network is
        // "MAX".
        if (unit is CrossMediationBiddingUnit) {
            if (unit.mediation == "max") {
                for (bid in units) {
                    if (bid.getNetwork() == "MAX") {
                        log("Cross mediation enabled by: MAX", unit.getNetwork(), false)
                        bid.onConnectingMediation(unit.data)
                        return true
                    }
                }
            }
            logWarning("Cross mediation enable failed to: ${unit.mediation}",
                unit.getNetwork())
            return true
        }
        return false
    }

    /**
     * Returns null if either the controller or its context reference has been cleared.
     */
    override fun getContext(): Context? = controller.get()?.contextRef?.get()

    /**
     * Returns the first cached unit in the current list order.
     */
    fun findCachedUnit() = units.find { it.isAdCached() }

    fun getFloorPrice() = floorPrice

    fun getBidItems(): MutableList<BiddingUnit> = units

    fun getController() = controller.get()

    fun getAdType() = adType

    /**
     * Idle requires both no running bid request and no content load pending on the timer.
     */
    fun isIdle() = currentTask == null && !timer.isActive

    fun startBidding() {
        if (isIdle()) {
            log("Begin request")
            // A new runner is created only when idle; otherwise the line below re-posts the runner
            // that already exists.
            currentTask = BidRequestRunner(this)
        }
        currentTask?.let { CASHandler.post(it) }
    }

    fun onBidSuccess(unit: BiddingUnit) {
        // The unit is removed from the controller before its result reaches the runner.
        reportToController(unit)
        if (AdapterManager.isNativeDebug) {
            var message = "Bid success: ${unit.getCpm()} [${unit.getLastResponseTime()} millis]"
            if (unit.demandSource != unit.getNetwork())
                message += " from ${unit.demandSource}"
            log(message, unit.getNetwork(), false)
        }
        currentTask?.onBidResult(unit)
    }

    fun onBidFailed(unit: BiddingUnit, error: BiddingError) {
        if (AdapterManager.isNativeDebug) {
            log("Bid failed: ${error.getMessage()} Code:${error.getCode()} " +
                    "[${unit.getLastResponseTime()} millis]", unit.getNetwork(), true)
            error.getResponse()?.takeIf { it.length() != 0 }
                ?.let { log(it.toString(), unit.getNetwork(), true) }
        }
        reportToController(unit)
        // A failed unit is handed back to the running request through enqueueUnit.
        currentTask?.enqueueUnit(unit)
    }

    /**
     * With no unit excluded, every cached unit gets a loss notice with reason 103 at the given
     * price.
     */
    fun notifyLosses(price: Double) = sendLossNotices(null, price, 103)

    fun sendWinNotice(winner: BiddingUnit, price: Double) {
        // The clearing price becomes the highest CPM of any other unit that is above the given
        // price and strictly below the winner's CPM. For example, with a winner at 2.0, others at
        // 1.5 and 2.5, and a price of 1.0, it becomes 1.5.
        var clearingPrice = price
        for (unit in units) {
            if (unit != winner && clearingPrice < unit.getCpm()
                && unit.getCpm() < winner.getCpm()
            ) clearingPrice = unit.getCpm()
        }
        // If nothing raised the price and it stays below 0.0001, it falls back to 80% of the
        // winner's CPM; for example, 2.0 gives 1.6.
        if (clearingPrice < 0.0001)
            clearingPrice = winner.getCpm() * 0.80
        log("Send Win notice, clearing price: $clearingPrice", winner.getNetwork(), true)
        // Both outcomes of the win notice lead to loadAdFor, so a failed notice does not stop the
        // content load.
        winner.sendWinNotice(clearingPrice, object : BiddingResponseListener {
            override fun onBidRequestFailed(error: BiddingError) {
                logWarning("Bidding Win notice failed: ${error.getMessage()} " +
                        "Code: ${error.getCode()}", winner.getNetwork())
                error.getResponse()?.let {
                    log("Content: $it", winner.getNetwork(), false)
                }
                loadAdFor(winner)
            }

            override fun onBidResponse(response: JSONObject) {
                log("Bidding Win notice complete ", winner.getNetwork(), true)
                loadAdFor(winner)
            }
        })
    }

    /**
     * The excepted unit is skipped and only cached units are notified. The per-unit try lets one
     * throwing unit not block notices to the rest.
     */
    private fun sendLossNotices(except: BiddingUnit?, price: Double, lossReason: Int) {
        for (unit in units) try {
            if (unit != except && unit.isAdCached()) {
                log("Send Loss notice, clearing price: $price", unit.getNetwork(), true)
                unit.sendLossNotice(lossReason, price)
            }
        } catch (t: Throwable) {
            logWarning("Send Loss notice failed: $t", unit.getNetwork())
        }
    }

    /** Find Ad Unit with cached Ad and all permissions to show */
    fun findReadyUnit(): BiddingUnit? {
        // Network state is read once for the whole search.
        val networkConnected = CASHandler.isNetworkConnected()
        return units.find {
            if (!it.isAdCached()) return@find false
            val agent = it.agent
            if (agent == null || !agent.isAdCached()) return@find false
            if (!networkConnected && !agent.isShowWithoutNetwork()) {
                agent.log("Ready but show are not allowed without network connection")
                return@find false
            }
            true
        }
    }

    /**
     * Creates the agent if it is missing, binds it and registers this auction as its load
     * listener. Status 2 means waiting on a load already running, a cached ad completes at once
     * through onLoaded, and otherwise the load is scheduled on the timer.
     */
    private fun loadAdFor(unit: BiddingUnit) {
        val controller = controller.get()
        if (controller == null) {
            logWarning("Load ad content called but manager detached")
            return
        }
        try {
            var agent = unit.agent
            if (agent == null) {
                agent = unit.initAgent()
            }

            unit.initAgent(agent, this)

            agent.setLoadListener(this)
            if (agent.getCurrStatus() == 2) {
                log("Ad content in loading state", unit.getNetwork(), true)
            } else if (agent.isAdCached()) {
                log("Ad content already loaded", unit.getNetwork(), true)
                onLoaded(agent)
            } else {
                log("Begin load Ad content", unit.getNetwork(), true)
                timer.schedule(agent, 5L)
            }
        } catch (e: Throwable) {
            // On any exception the timer is stopped and the unit is marked failed. The list is
            // then re-sorted, the unit is removed from the controller and the controller moves on.
            logWarning("Load content failed: $e", unit.getNetwork())
            timer.cancel()
            unit.onRequestFailed(360000L, 3)
            units.sortWith(this)
            controller.removeUnit(unit)
            controller.processNext()
        }
    }

    override fun onLoaded(agent: MediationAgent) {
        // The timer is cancelled and the listener detached before the controller check, so a
        // detached controller still leaves the agent unbound.
        timer.cancel()
        agent.setLoadListener(null)
        val controller = controller.get() ?: return
        val winner = findUnitByAgent(agent)
        if (winner != null)
            // The loaded unit's own CPM is used as the clearing price in loss notices (reason 102)
            // to the other cached units.
            sendLossNotices(winner, winner.getCpm(), 102)
        controller.onBidFinished()
    }

    override fun onFailedToLoad(agent: MediationAgent) {
        timer.cancel()
        agent.setLoadListener(null)
        val controller = controller.get() ?: return
        findUnitByAgent(agent)?.let {
            // For status 4 the unit becomes the agent's listener and is told of a timeout; any
            // other status marks it failed.
            if (agent.getCurrStatus() == 4) {
                agent.setLoadListener(it)
                it.onRequestTimeout()
            } else it.onRequestFailed(360000L, 3)
            controller.removeUnit(it)
        }
        // The list is re-sorted even when no unit matches the agent, before the next unit is
        // processed.
        units.sortWith(this)
        controller.processNext()
    }

    @Deprecated("Migrate to changeBidStatus()", level = DeprecationLevel.ERROR)
    override fun onBidStatusChanged(agent: MediationAgent) {}

    fun reportToController(unit: BiddingUnit) {
        controller.get()?.removeUnit(unit)
    }

    fun onTaskDone(task: BidRequestRunner) {
        val controller = controller.get()
        if (controller == null) {
            return
        }
        // A runner that is not the current one is ignored apart from a warning.
        if (task == currentTask) {
            currentTask = null
            if (task.isBidFilled) {
                units.sortWith(this)
                // After sorting, the top-ranked unit is removed from the controller when the bid
                // was filled.
                controller.removeUnit(units[0])
            }
            controller.processNext()
        } else logWarning("Bidding request done Task mismatch")
    }

    fun resetUnit(unit: BiddingUnit) {
        // The existing agent is rebound before the bid is reset. Clearing the agent afterwards
        // makes the next loadAdFor create a fresh one.
        unit.agent?.run { unit.initAgent(this, this@BiddingAuction) }
        unit.resetBid()
        unit.agent = null
    }

    override fun compare(o1: BiddingUnit, o2: BiddingUnit): Int {
        // Units with status 0 and a cached ad sort first, and ties are ordered by last price,
        // highest first. For example, a ready unit at 1.0 comes before an unready one at 3.0,
        // while two unready units at 3.0 and 1.0 keep that order.
        val o1Ready = o1.getCurrStatus() == 0 && o1.isAdCached()
        val o2Ready = o2.getCurrStatus() == 0 && o2.isAdCached()
        if (o1Ready != o2Ready)
            return if (o1Ready) -1 else 1
        return o2.getLastPrice().compareTo(o1.getLastPrice())
    }

    fun findUnitByAgent(agent: MediationAgent) = units.find { it.agent == agent }

    /**
     * Builds "<label or Detached> Bidding | [network] msg", or "... Bidding | msg" when the
     * network is null or empty.
     */
    private fun formatLog(msg: String, network: String?): String {
        val sb = StringBuilder()
        sb.append(controller.get()?.label ?: "Detached").append(" Bidding")
        if (network != null && network.isNotEmpty()) {
            sb.append(" | [").append(network).append("] ")
        } else sb.append(" | ")
        sb.append(msg)
        return sb.toString()
    }

    override fun log(msg: String, logOnly: Boolean) = log(msg, null, logOnly)

    fun log(msg: String, network: String?, logOnly: Boolean) {
        val manager = AdapterManager
        if (manager.isNativeDebug) {
            val builtMsg = formatLog(msg, network)
            // Log-only messages go to verbose logcat in debug mode and are dropped otherwise.
            // Other messages are also passed to the ANR watchdog's log.
            if (logOnly) Log.v("CAS", builtMsg)
            else {
                Log.d("CAS", builtMsg)
                manager.anrWatchdog?.log(builtMsg)
            }
        } else if (!logOnly) {
            manager.anrWatchdog?.log(formatLog(msg, network))
        }
    }

    /**
     * Warnings go to CASLogger regardless of the debug flag.
     */
    fun logWarning(msg: String, network: String) = CASLogger.w(formatLog(msg, network))

    override fun logWarning(msg: String) = CASLogger.w(formatLog(msg, null))

}
