/*
 * Runs a bidding auction one unit at a time, reading the BiddingAuction through a weak reference
 * and keeping its place in unitIndex between runs. Each pass skips units that are throttled,
 * already cached, priced well below the current floor, or whose adapter cannot be used, and stops
 * at the first unit it actually asks to bid. The runner is posted again by onBidResult or
 * enqueueUnit for the unit the timer holds, or by onMediationInitialized once an adapter has
 * started. When every unit has been passed, the auction is told through onTaskDone.
 */
package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInitListener
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.SdkContext
import com.cleversolutions.internal.mediation.AdapterManager
import com.cleversolutions.internal.mediation.MediationTimer
import java.lang.ref.WeakReference
import java.util.Locale

internal class BidRequestRunner(manager: BiddingAuction) :
    Runnable, MediationInitListener {

    /**
     * Weak, so the runner does not keep the auction alive; if the auction has been collected, run
     * returns without calling onTaskDone.
     */
    private val managerRef: WeakReference<BiddingAuction?> = WeakReference(manager)
    private val timeout = MediationTimer()
    /**
     * Position of the next unit to visit; it persists across posts, so a resumed run continues
     * where the last one stopped.
     */
    private var unitIndex = 0
    var isBidFilled = false
        private set

    override fun run() {
        // Check to running auction task
        val manager = managerRef.get() ?: return
        loop@ while (unitIndex < manager.getBidItems().size) {
            timeout.cancel()
            // When validateOrPost returns false, the pass ends here and the log records that the
            // request was postponed.
            if (!CASHandler.validateOrPost(this)) {
                manager.log("Request was postponed.", true)
                return
            }
            var unit: BiddingUnit? = null
            try {
                unit = manager.getBidItems()[unitIndex]
                // A unit with status 2 ends the pass without advancing the index, so the same unit
                // is checked again on the next run.
                if (unit.getCurrStatus() == 2) {
                    return
                }
                // Advanced before the checks, so every continue below moves on to the next unit.
                unitIndex++
                if (!unit.isRequestAllowed) {
                    manager.log(
                        "The delay before request has not yet passed.",
                        unit.getNetwork(), true
                    )
                    continue
                }
                if (unit.isAdCached()) {
                    manager.log("Bid already filled", unit.getNetwork(), true)
                    reportCpm(unit.getCpm())
                    isBidFilled = true
                    continue
                }

                // Check price floor to other networks
                val currentFloor = manager.getFloorPrice()
                // unitIndex is already incremented, so this check applies to every unit but the
                // first. Example: a last price of 1.0 gives 1.2, which is skipped against a floor
                // of 1.5 but bids against a floor of 1.1.
                if (unitIndex > 1 && unit.getLastPrice() > 0.0) {
                    if (unit.getLastPrice() * 1.2 < currentFloor) {
                        manager.log(
                            "Skipped with floor: $currentFloor",
                            unit.getNetwork(), true
                        )
                        continue
                    }
                }
                val adapter = AdapterManager.getAdapter(unit.getNetwork()) ?: continue
                when (adapter.state) {
                    !in 0..2 -> {
                        manager.log(
                            "Skipped. Not initialized: " + adapter.errorMessage,
                            unit.getNetwork(), true
                        )
                        continue@loop
                    }
                    0 -> {
                        manager.log("Begin request", unit.getNetwork(), true)
                        unit.manager = managerRef
                        // The timer remembers this unit, and only replies for it resume the loop
                        // through onBidResult or enqueueUnit.
                        timeout.schedule(unit, 10L)
                        manager.reportToController(unit)
                        // Locale.ENGLISH keeps a dot as the decimal separator, so a floor of 1.5
                        // is sent as "1.50".
                        unit.bid(
                            SdkContext.getContext(),
                            if (AdapterManager.secondProcess == true) 1 else 0,
                            CAS.getSettings(),
                            String.format(Locale.ENGLISH, "%.2f", currentFloor)
                        )
                        // Returning leaves the loop waiting on this bid; the next unit is visited
                        // only after the runner is posted again.
                        return
                    }
                    else -> {
                        // Adapter is still initializing: retry this unit once it is ready
                        unitIndex--
                        adapter.subscribeOnInit(this)
                        adapter.initialize()
                        return
                    }
                }
            } catch (e: Throwable) {
                if (unit != null) {
                    manager.logWarning(
                        e.toString(),
                        unit.getNetwork()
                    )
                    // The failing unit is marked failed and the loop goes on with the next index.
                    unit.onRequestFailed(360000L, 3)
                } else {
                    manager.logWarning(e.toString())
                }
            }
        }
        manager.onTaskDone(this)
    }

    /**
     * Records the fill and reports the CPM for any unit. It resumes the loop and returns true only
     * when the unit is the one the timer is waiting on.
     */
    fun onBidResult(unit: BiddingUnit): Boolean {
        isBidFilled = true
        reportCpm(unit.getCpm())
        if (timeout.isScheduledFor(unit)) {
            timeout.cancel()
            CASHandler.post(this)
            return true
        }
        return false
    }

    private fun reportCpm(cpm: Double) {
        managerRef.get()?.getController()?.notifyCpm(cpm, false)
    }

    /**
     * Resumes the loop without recording a fill, again only for the unit being timed.
     */
    fun enqueueUnit(unit: BiddingUnit) {
        if (timeout.isScheduledFor(unit)) {
            timeout.cancel()
            CASHandler.post(this)
        }
    }

    override fun onMediationInitialized(adapter: MediationAdapter) {
        CASHandler.post(this)
    }
}
