/*
 * Drives one full-screen show through its agent. The companion keeps the single content now
 * showing in current, plus a set of actions deferred until that show ends. show sets current
 * before asking the agent to display, and the close or failure handler clears it, runs the
 * deferred actions and informs the layer and the app. Events from a content that is no longer
 * current, or that has already ended, are ignored.
 */
package com.cleversolutions.internal.content

import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.internal.AppReturnAds
import com.cleversolutions.internal.SettingsManager
import com.cleversolutions.internal.mediation.AdLayer
import com.cleversolutions.internal.mediation.AdapterManager
import com.cleversolutions.lastpagead.LastPageAdAgent

internal class FullscreenContent constructor(
    controller: AdLayer,
    callback: AdCallback?
) :
    AdContent(controller, callback) {
    companion object ActionQueue {
        private var current: FullscreenContent? = null
        /**
         * A set, so the same Runnable enqueued twice runs only once; the run order is not defined.
         */
        private val pendingActions: HashSet<Runnable> =
            HashSet<Runnable>()

        val currentNetwork: String?
            get() {
                val content = current
                if (content != null) {
                    val agent = content.agent
                    if (agent != null) {
                        return agent.getNetwork()
                    }
                }
                return null
            }

        fun isShowing(): Boolean {
            return current != null
        }

        /**
         * Each action is guarded on its own, so one failure does not stop the rest; the set is
         * emptied afterwards.
         */
        fun runPending() {
            if (pendingActions.isNotEmpty()) {
                for (action in pendingActions) {
                    try {
                        action.run()
                    } catch (e: Throwable) {
                        Log.e(
                            "CAS",
                            "Catch Resume action after ad closes:" + e.javaClass.name,
                            e
                        )
                    }
                }
                pendingActions.clear()
            }
        }

        fun enqueue(action: Runnable) {
            pendingActions.add(action)
        }
    }

    /**
     * Ensures the completion callback is sent at most once per show.
     */
    private var completed = false
    private var agent: MediationAgent? = null
    override fun onClosed(agent: MediationAgent) {
        if (isPaused) {
            return
        }
        if (this != current) {
            return
        }
        isPaused = true
        current = null
        this.agent = null
        agent.setContentListener(null)
        agent.log("Closed")
        trackAnalytics("Closed", agent, false)
        var callbackType = CALLBACK_CLOSED
        if (controller.adType == AdType.Interstitial) {
            // Only an interstitial's close starts the interval
            AdapterManager.lastInterstitialClosedAt.set(System.currentTimeMillis())
            // An interstitial closing before completion reports onComplete, then onClosed, through
            // CALLBACK_NOADS_REWARD.
            if (!completed) {
                completed = true
                callbackType = CALLBACK_NOADS_REWARD // Complete before close
            }
        } else {
            AppReturnAds.resetState()
        }
        // Order: deferred actions first, then the layer, then the app callback.
        ActionQueue.runPending()
        controller.onAgentClosed()
        postCallback(callbackType, "")
    }

    override fun onRewarded(agent: MediationAgent) {
        if (isPaused || completed || this != current) {
            return
        }
        // Only rewarded ads report completion here; interstitials complete in onClosed.
        if (controller.adType == AdType.Rewarded) {
            completed = true
            agent.log("Completed")
            postCallback(CALLBACK_COMPLETED, "")
        }
    }

    override fun onShowFailed(agent: MediationAgent, error: String, nextRequestInterval: Long) {
        if (isPaused) {
            return
        }
        if (this != current) {
            return
        }
        isPaused = true
        current = null
        this.agent = null
        agent.setContentListener(null)
        agent.warning("Show failed: $error")
        // A last-page agent only reports failure code 0 to the app and runs the deferred actions;
        // the layer is not told and the agent is not disposed.
        if (agent is LastPageAdAgent) {
            notifyShowFailed(0)
            ActionQueue.runPending()
            return
        }
        if (!error.isEmpty()) {
            trackAnalytics("Fail:$error", agent, false)
        }
        agent.message = error
        agent.onRequestFailed(nextRequestInterval, 3)
        agent.safeDisposeAd()
        // Actions waiting for this ad run before the controller and the app are told of the failure.
        ActionQueue.runPending()
        controller.onAgentFailed(agent)
        controller.notifyShowFailure(
            controller.activityRef.get(),
            callback,
            false
        )
    }

    fun notifyShowFailed(errorCode: Int) {
        // Marks the content as ended so later agent events are ignored; current is left unchanged.
        isPaused = true
        postCallback(CALLBACK_FAILED, SettingsManager.errorMessageFor(errorCode))
    }

    fun show(agent: MediationAgent) {
        try {
            val mediation = agent.getNetwork()
            if (!mediation.isEmpty()) {
                // The network name is kept in preferences per ad type, under a key ending in the
                // type name.
                SettingsManager.getPreferences()?.edit()
                    ?.putString("lastadsinfoshowmediation" + agent.adType.name, mediation)
                    ?.apply()
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Save last info of shown:" + e.javaClass.name, e)
        }
        try {
            // current is set before tryShowAd, so callbacks the agent raises during that call pass
            // the this == current checks.
            current = this
            agent.log("Try show")
            agent.setContentListener(this)
            this.agent = agent
            notifyTryShow(agent)
            agent.tryShowAd()
        } catch (e: Throwable) {
            Log.e("CAS", "Catch OnShow:" + e.javaClass.name, e)
            var error: String? = e.message
            if (error == null) {
                error = e.javaClass.name
            }
            // Because current is already this, the failure goes through the full onShowFailed path
            // with a 120000 interval; a null message is replaced by the exception's class name.
            onShowFailed(agent, error, 120000)
        }
    }
}
