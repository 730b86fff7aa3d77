/*
 * Base class for shown ad content: it holds the layer and the app callback, and turns agent events
 * into callback calls and analytics events. postCallback delivers each callback either on the main
 * thread or on the calling thread, as the settings choose, and combined ids expand into two
 * callbacks in a fixed order. trackAnalytics builds one event per action and returns early in a
 * second process, for agents without a network, or when that analytics category is disabled.
 * Subclasses override the three open hooks and use isPaused to ignore events after their content
 * has ended.
 */
package com.cleversolutions.internal.content

import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASAnalytics
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.AdLayer
import com.cleversolutions.internal.mediation.AdapterManager
import kotlin.math.roundToLong

internal abstract class AdContent(
    val controller: AdLayer,
    var callback: AdCallback?
) {
    /**
     * Set by subclasses once the content has ended; their handlers return early while it is true.
     */
    protected var isPaused = false

    /**
     * Returns silently once callback has been cleared, for example after BannerContent.destroy.
     */
    protected fun postCallback(callbackId: Int, obj: Any) {
        val callback = callback ?: return
        if (CAS.getSettings().isExecuteCallbacksInUIThread) {
            CASHandler.main { invokeCallback(callback, callbackId, obj) }
        } else {
            invokeCallback(callback, callbackId, obj)
        }
    }

    private fun invokeCallback(callback: AdCallback, callbackId: Int, obj: Any) {
        // Exceptions thrown by app callbacks are caught and logged, so they cannot break the ad
        // flow.
        try {
            when (callbackId) {
                CALLBACK_CLOSED -> callback.onClosed()
                CALLBACK_SHOWN -> callback.onShown(obj as AdStatusHandler)
                CALLBACK_COMPLETED -> callback.onComplete()
                CALLBACK_CLICK -> callback.onClicked()
                CALLBACK_FAILED -> callback.onShowFailed(obj as String)
                // No ads: the app sees onShowFailed followed by onClosed.
                CALLBACK_NOADS -> {
                    invokeCallback(callback, CALLBACK_FAILED, obj)
                    invokeCallback(callback, CALLBACK_CLOSED, obj)
                }
                // Completes, then closes, so the app gets onComplete before onClosed.
                CALLBACK_NOADS_REWARD -> {
                    invokeCallback(callback, CALLBACK_COMPLETED, obj)
                    invokeCallback(callback, CALLBACK_CLOSED, obj)
                }
            }
        } catch (e: Throwable) {
            Log.e(
                "CAS",
                "Catch Callback: " + callbackId + ":" + e.javaClass.name,
                e
            )
        }
    }

    open fun onRewarded(agent: MediationAgent) {}

    open fun onShowFailed(agent: MediationAgent, error: String, nextRequestInterval: Long) {}

    open fun onClosed(agent: MediationAgent) {}

    protected fun notifyTryShow(agent: MediationAgent) {
        trackAnalytics("TryShow", agent, true)
    }

    fun notifyShown(agent: MediationAgent) {
        agent.log("Shown")
        // The app receives a wrapper with a discounted CPM instead of the agent itself.
        postCallback(CALLBACK_SHOWN, DiscountedStatusHandler(agent))
    }

    fun notifyClick(agent: MediationAgent) {
        agent.log("Click")
        trackAnalytics("Click", agent, false)
        postCallback(CALLBACK_CLICK, "")
    }

    fun trackAnalytics(action: String, agent: MediationAgent, getCpm: Boolean) {
        val manager = controller.manager ?: return
        if (AdapterManager.secondProcess == true) {
            // Пишем в лог только главного процессаd
            return
        }
        if (agent.getNetwork().isEmpty()) {
            return
        }
        // Analytics category: 4 - last page ad, 2 - banner, 1 - other
        val type =
            if (agent.getNetwork() == "LastPage") 4 else if (agent.adType == AdType.Banner) 2 else 1
        if (!manager.isAnalyticsEnabled(type)) {
            return
        }
        val data = Bundle()
        data.putString("ad", controller.adType.name)
        data.putString("action", action)
        data.putString("adapter", agent.identifier)
        if (getCpm) {
            try {
                if (agent.priceAccuracy == 2) {
                    // Если цена ответа 2 то отправим нулевой cpm
                    data.putLong("price", 0)
                } else {
                    // Example: a CPM of 2.5 is sent as 2500.
                    data.putLong("price", (agent.getCpm() * 1000).roundToLong())
                }
            } catch (e: Throwable) {
                Log.e(
                    "CAS",
                    "Catch Analytics cpm failed:" + e.javaClass.name,
                    e
                )
            }
        }
        val name = manager.getSettings().waterfallName
        if (name != null && !name.isEmpty()) {
            data.putString("waterfall", name)
        }
        CASAnalytics.log("PSV_AdEvent", data)
    }

    companion object {
        /**
         * Ids are dispatched only in invokeCallback; their values just need to be distinct.
         */
        internal const val CALLBACK_CLOSED = 2
        internal const val CALLBACK_SHOWN = 5
        internal const val CALLBACK_CLICK = 0
        internal const val CALLBACK_FAILED = 3
        internal const val CALLBACK_NOADS = 4
        internal const val CALLBACK_COMPLETED = 1
        internal const val CALLBACK_NOADS_REWARD = 6
    }
}
