/*
 * Shows an interstitial when the app returns from the background, by counting started activities
 * through lifecycle callbacks. When the count drops to zero the app is marked as in background,
 * and the next start asks the enabled manager for an interstitial, unless skipNext was called or a
 * fullscreen ad is already showing. enable registers the callbacks only while no manager is set,
 * and disable unregisters them only for that same manager.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.mediation.MediationManagerImpl

/** Shows an interstitial when the app comes back to the foreground. */
internal object AppReturnAds : Application.ActivityLifecycleCallbacks {
    private var manager: MediationManagerImpl? = null
    private var callback: AdCallback? = null
    private var startedActivities = 0
    private var inBackground = false
    private var skip = false

    fun enable(manager: MediationManagerImpl, callback: AdCallback) {
        if (this.manager == null) {
            // Enabled from a screen in the foreground
            startedActivities = 1
            (SdkContext.getContext() as Application).registerActivityLifecycleCallbacks(this)
        }
        this.manager = manager
        this.callback = callback
    }

    fun disable(manager: MediationManagerImpl) {
        // A manager other than the current one is ignored, so an older manager cannot unregister a
        // newer one.
        if (this.manager != manager) return
        (SdkContext.getContext() as Application).unregisterActivityLifecycleCallbacks(this)
        this.manager = null
        callback = null
        resetState()
    }

    fun skipNext() {
        skip = true
    }

    /** Forgets a trip to the background, e.g. the one a rewarded ad's own screen made. */
    fun resetState() {
        inBackground = false
    }

    override fun onActivityStarted(activity: Activity) {
        // Counting before the check keeps switches inside the app from reaching zero: B starts
        // (count 2) before A stops (count 1).
        startedActivities++
        if (!inBackground) return
        inBackground = false
        if (skip) {
            skip = false
            return
        }
        if (!FullscreenContent.isShowing())
            manager?.showInterstitial(activity, callback)
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0) startedActivities--
        if (startedActivities == 0) inBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
