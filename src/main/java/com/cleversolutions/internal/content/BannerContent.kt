/*
 * Wraps one loaded banner agent for display in a banner container. Construction reports a TryShow
 * event right away. attachTo then places the agent's view in the container, resumes the agent and
 * reports it shown, while detachFrom pauses and removes it and can tell the app the banner closed.
 * destroy cuts the agent's listeners and the app callback and disposes of the ad on the handler,
 * after which no further posted callbacks reach the app.
 */
package com.cleversolutions.internal.content

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.SdkState
import com.cleversolutions.internal.mediation.AdLayer
import com.cleversolutions.internal.mediation.AgentLoadListener

internal class BannerContent(
    val agent: MediationBannerAgent,
    controller: AdLayer, callback: AdCallback?
) :
    AdContent(controller, callback) {
    init {
        notifyTryShow(agent)
    }

    val isRefreshPaused: Boolean
        get() = agent.refreshPaused.get()

    val isRefreshable: Boolean
        get() = agent.refreshable

    fun setLoadListener(listener: AgentLoadListener?) {
        agent.setLoadListener(listener)
    }

    fun destroy() {
        // Clearing callback makes later postCallback calls do nothing.
        callback = null
        isPaused = true
        agent.setLoadListener(null)
        agent.setContentListener(null)
        // Disposal is posted to the handler rather than run inline.
        CASHandler.post { agent.safeDisposeAd() }
    }

    fun notifyImpression() {
        try {
            agent.impressionComplete()
        } catch (e: Throwable) {
            agent.warning("Impression complete: $e")
        }
    }

    fun isOverpriced(): Boolean {
        return agent.isOverpriced
    }

    /** Attach ad`s view to source banner layout */
    fun attachTo(container: SdkState): Boolean {
        // Returns true when the view ends up in the container. If the view already sits in this
        // container, true is returned without resuming or reporting shown again. A view held by
        // another parent is detached first, and any other children of the container are removed so
        // only this banner remains.
        try {
            val view = agent.view
            if (view == null) {
                agent.warning("Attached banner view are nil")
                return false
            }
            if (container.size != agent.size) {
                agent.warning("Size not match with required: " + container.size)
                return false
            }
            val parent = view.parent
            if (parent != null) {
                if (parent == container) {
                    return true
                }
                try {
                    (parent as ViewGroup).removeView(view)
                } catch (e: Throwable) {
                    Log.e(
                        "CAS",
                        "Catch Remove banner from parent:" + e.javaClass.name,
                        e
                    )
                }
            }
            try {
                container.removeAllViewsInLayout()
            } catch (e: Throwable) {
                Log.e(
                    "CAS",
                    "Catch Remove all child:" + e.javaClass.name,
                    e
                )
            }
            container.addView(view)
            view.visibility = View.VISIBLE
            agent.resume()
            notifyShown(agent)
            return true
        } catch (e: Throwable) {
            agent.warning("Attach banner view: $e")
            // On any failure, the container is asked to load the next ad and false is returned.
            container.loadNextAd()
        }
        return false
    }

    fun detachFrom(container: SdkState, isAdClosed: Boolean) {
        val view = agent.view ?: return
        // A view that is already GONE counts as detached, so repeated calls do not pause again or
        // fire onClosed twice.
        if (view.visibility == View.GONE) {
            return
        }
        try {
            agent.log("Hidden agent", true)
            agent.pause()
        } catch (e: Throwable) {
            agent.warning("Exception on pause: $e")
        }
        try {
            view.visibility = View.GONE
            container.removeView(view)
        } catch (e: Throwable) {
            agent.warning("Remove ad from container: $e")
        }
        if (isAdClosed) {
            try {
                // Called directly on the current thread, not through postCallback.
                callback?.onClosed()
            } catch (e: Throwable) {
                agent.warning("On banner closed: $e")
            }
        }
    }

    fun logMessage(message: String) {
        agent.log(message, false)
    }
}
