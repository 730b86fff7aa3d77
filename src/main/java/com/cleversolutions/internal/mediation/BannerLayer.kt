/*
 * Keeps a queue of banner containers waiting for an ad of this layer's size, and gives each one a
 * ready banner, a last-page fallback banner or an empty result. loadAd is the entry point: it
 * removes any earlier entry for the container, checks size and manager, shows an instantly
 * available agent if there is one, and otherwise queues the container and starts a load. When a
 * load succeeds, loadFromQueue serves the newest matching waiter, while onLoadError reports to
 * every matching waiter. Entries are weak references, so collected containers are dropped whenever
 * the queue is walked.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.CASLogger
import com.cleversolutions.internal.SdkState
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.lastpagead.LastPageBannerAgent
import java.lang.ref.WeakReference

internal class BannerLayer(
    type: AdType,
    data: AdsSettingsData,
    waterfallData: IntArray,
    val adSize: com.cleversolutions.ads.AdSize
) : AdLayer(type, data, waterfallData, adSize) {

    /**
     * Waiting containers, newest last; weak references keep a queued view from being held alive by
     * this layer.
     */
    private val loadQueue = arrayListOf<WeakReference<SdkState>>()

    override val label: String
        get() = "Banner$adSize"

    override fun transferQueueFrom(source: AdLayer) {
        if (source !is BannerLayer) return
        // Each waiter is re-run through this layer's loadAd, so it is revalidated against this
        // layer's size and manager.
        for (ref in source.loadQueue) {
            val container = ref.get() ?: continue
            loadAd(container)
        }
        source.loadQueue.clear()
    }

    override fun loadFromQueue() {
        super.loadFromQueue()
        while (loadQueue.isNotEmpty()) {
            // Taking from the end serves the most recently queued container first.
            val container = loadQueue.removeLast().get()
            if (container == null)
                continue

            // A mismatched container has already been removed, so it is told to request again on
            // its own.
            if (container.size != adSize || container.manager != manager) {
                error("Invalid view removed from queue with size ${container.size} and manager ${container.manager?.getManagerID()}")
                container.tryLoadAd()
            } else {
                val adAgent = findAgent(instantly = true)
                if (adAgent !is MediationBannerAgent) {
                    error("Loaded invalid banner")
                    return
                }
                showAgent(adAgent, container, true)
                return
            }
        }
        warning("Loaded but listener of Banner Container is not found")
    }

    /**
     * Starts another load only when some container is still waiting.
     */
    override fun flushPending() {
        if (loadQueue.isEmpty())
            return
        loadNext()
    }

    fun removeBySize(size: com.cleversolutions.ads.AdSize) {
        processQueue(1, size)
    }

    fun loadAd(container: SdkState) {
        // Mode 2 drops any earlier entry for this container and any cleared references, so a
        // container is never queued twice.
        processQueue(2, container)
        if (container.size != adSize) {
            error("Try load not match ad size")
            return
        }
        val manager = manager
        if (manager == null || container.manager != manager) {
            error("Try load not match mediation manager")
            return
        }
        if (!manager.isEnabled(AdType.Banner)) {
            error("Load Banner Ad canceled. Banner placement is disabled.")
            // The container is still queued while it gets the empty result.
            loadQueue += WeakReference(container)
            container.onBannerEmpty(AdError(1002))
            return
        }

        // Instantly
        val adAgent = findAgent(instantly = true)
        if (adAgent is MediationBannerAgent) {
            try {
                showAgent(adAgent, container, false)
                return
            } catch (err: Throwable) {
                // If showing throws, execution falls through and the container is queued to wait
                // for a fresh load.
                CASLogger.e("Catch Banner impression error:" + err.javaClass.name, err)
            }
        }

        loadQueue += WeakReference(container)
        container.context?.let { contextRef = WeakReference(it) }

        // Last-page content is offered only to a container that does not already show an ad.
        if (!container.isAdReady) {
            try {
                val lastPageAd = manager.getLastPageAdContent()
                if (lastPageAd != null) {
                    showLastPage(lastPageAd, container, true)
                    return
                }
            } catch (err: Throwable) {
                CASLogger.e("Catch Banner LastPage impression error:" + err.javaClass.name, err)
            }
        }

        prepareLoad()
        loadNext()
    }

    override fun onLoadError(errorCode: Int) {
        super.onLoadError(errorCode)
        val error = AdError(errorCode)
        // With last-page content every matching waiter gets that fallback and stays queued;
        // without it, waiters get the error and only those with autoload enabled stay queued.
        val lastPageAd = manager?.getLastPageAdContent()
        if (lastPageAd != null) {
            processQueue(0, error, lastPageAd)
        } else {
            processQueue(0, error)
        }
    }

    private fun showAgent(
        agent: MediationBannerAgent,
        container: SdkState,
        mainThread: Boolean
    ) {
        if (agent.view == null) {
            agent.warning("Show failed: view is Null")
            agent.message = "View is Null"
            // After the failure is reported and the agent disposed, the container is put through
            // loadAd again.
            agent.onRequestFailed(120000, 3)
            agent.safeDisposeAd()
            loadAd(container)
            return
        }

        val banner = BannerContent(agent, this, null)
        agent.setContentListener(banner)
        // Delivery happens on the main thread; if the container throws, it is asked to reload.
        CASHandler.main {
            try {
                container.onBannerReady(banner)
            } catch (err: Throwable) {
                error("Show failed: $err")
                container.tryLoadAd()
            }
        }
        // Only callers that served one waiter from a finished load continue loading for the rest.
        if (mainThread && loadQueue.isNotEmpty()) {
            loadNext()
        }
    }

    private fun showLastPage(
        adContent: LastPageAdContent,
        container: SdkState,
        mainThread: Boolean
    ) {
        showAgent(
            LastPageBannerAgent(
                container.context,
                adContent,
                loadListener,
                container.size
            ),
            container,
            mainThread
        )
    }

    /**
     * Compacts the queue in place: i is the write index and j the read index, and any entry that
     * reaches continue is dropped. For example, mode 2 with container A over [A, cleared, B] keeps
     * only B at index 0, then trims the tail to [B].
     */
    private fun processQueue(mode: Int, vararg args: Any) {
        var i = 0
        for (j in loadQueue.indices) {
            val container = loadQueue[j].get()
            when (mode) {
                // On Network Error
                0 -> {
                    if (container == null || container.size != adSize || container.manager != manager)
                        continue

                    if (args.size > 1) {
                        showLastPage(args[1] as LastPageAdContent, container, false)
                    } else {
                        container.onBannerEmpty(args[0] as AdError)
                        if (!container.isAutoloadEnabled)
                            continue
                    }
                }
                // Remove By Size
                1 -> if (container == null || container.size == args[0]) continue
                // On Load
                2 -> if (container == null || container == args[0]) continue
            }
            if (i != j) {
                loadQueue[i] = loadQueue[j]
            }
            i++
        }

        // Removing from the end keeps the indices still to be removed valid.
        if (i < loadQueue.size) for (j in loadQueue.lastIndex downTo i) {
            loadQueue.removeAt(j)
        }
    }
}
