/*
 * Routes IronSource demand-only interstitial and rewarded video callbacks to mediation agents,
 * matched by the instance id each callback carries. createAgent builds an agent for an id and
 * registers it in one of two maps. Every listener method looks up the agent in the map for its ad
 * type and forwards the event. The agents load and show through the IronSource static API by id,
 * while this one shared listener delivers the results, and load failures from both ad types go
 * through one error-code mapping.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

internal class IronSourceAdListener :
    ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {

    /**
     * Keyed by instance id, so registering the same id again replaces the earlier agent and only
     * the newest one receives callbacks. Callbacks for ids not in the map, including a null id,
     * are ignored.
     */
    private val interstitialAgents = mutableMapOf<String, MediationAgent>()
    private val rewardedAgents = mutableMapOf<String, MediationAgent>()

    /**
     * Turns an IronSource load error into an agent failure by grouping known error codes under one
     * message each, and some groups pass an extra float argument to onAdFailedToLoad. Unknown
     * codes and a null error fall through to the SDK's own message, which is null when error is
     * null.
     */
    private fun handleLoadError(agent: MediationAgent?, error: IronSourceError?) {
        if (agent == null) return
        when (error?.errorCode) {
            509, 1024, 1035, 606, 1058, 1158 -> agent.onAdFailedToLoad("No Fill", 3)
            520 -> agent.onAdFailedToLoad("No Internet", 2, 10f)
            524, 526 -> agent.onAdFailedToLoad("Reached cap limit", 1004, 6 * 60f)
            604 -> agent.onAdFailedToLoad("Frequency capped", 10f)
            1057 -> agent.onAdFailedToLoad("Expired ads", 5f)
            508, 600, 601, 602, 603, 607, 612, 1010 ->
                agent.onAdFailedToLoad("Not initialized", 10f)
            527, 501, 502, 505, 506, 615, 616, 1020, 1021, 1029, 1031 ->
                agent.onAdFailedToLoad("Invalid configuration", 0, 6f * 60)
            else -> agent.onAdFailedToLoad(error?.errorMessage, 0)
        }
    }

    // Type 2 creates an interstitial agent, any other value a rewarded video agent
    fun createAgent(id: String, type: Int): MediationAgent {
        val agent: MediationAgent = if (type == 2) {
            InterstitialAgent(id)
        } else {
            RewardedVideoAgent(id)
        }
        // The agent is returned at once while its registration runs inside CASHandler.main, so a
        // callback for this id that arrives before that block has run finds no agent and is
        // dropped.
        CASHandler.main {
            // Must test type the same way as the agent choice above, or the agent lands in the
            // wrong map and never receives its callbacks.
            if (type == 2) {
                interstitialAgents[id] = agent
            } else {
                rewardedAgents[id] = agent
            }
        }
        return agent
    }

    override fun onInterstitialAdClicked(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdClicked()
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdClosed()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        handleLoadError(interstitialAgents[instanceId], error)
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdShown()
    }

    override fun onInterstitialAdReady(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdLoaded()
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        // A null error still produces a show failure, with a placeholder message.
        interstitialAgents[instanceId]?.showFailed(error?.errorMessage ?: "Empty error")
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdClicked()
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdClosed()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        handleLoadError(rewardedAgents[instanceId], error)
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdShown()
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        // The reward callback is reported to the agent as completion.
        rewardedAgents[instanceId]?.onAdCompleted()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        rewardedAgents[instanceId]?.showFailed(error?.errorMessage ?: "Empty error")
    }

    private class InterstitialAgent(private val adUnitId: String) : MediationAgent() {
        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        /**
         * Ready only when the base agent state and the IronSource instance both say so.
         */
        override fun isAdReady(): Boolean = super.isAdReady()
                && IronSource.isISDemandOnlyInterstitialReady(adUnitId)

        override fun isShowWithoutNetwork(): Boolean = false

        override fun requestAd() {
            // An instance already ready in the SDK is reported as loaded without a new load
            // request.
            if (IronSource.isISDemandOnlyInterstitialReady(adUnitId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyInterstitial(findActivity(), adUnitId)
            }
        }

        override fun showAd() {
            (context as? Activity)?.let {
                ContextProvider.getInstance().updateActivity(it)
            }
            IronSource.showISDemandOnlyInterstitial(adUnitId)
        }
    }

    private class RewardedVideoAgent(private val adUnitId: String) : MediationAgent() {
        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        override fun isAdReady(): Boolean = super.isAdReady()
                && IronSource.isISDemandOnlyRewardedVideoAvailable(adUnitId)

        override fun isShowWithoutNetwork(): Boolean = false

        override fun requestAd() {
            // Same shortcut as the interstitial: an available video is reported as loaded without
            // reloading.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(adUnitId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(findActivity(), adUnitId)
            }
        }

        override fun showAd() {
            (context as? Activity)?.let {
                ContextProvider.getInstance().updateActivity(it)
            }
            IronSource.showISDemandOnlyRewardedVideo(adUnitId)
        }
    }
}
