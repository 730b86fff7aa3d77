/*
 * Loads an app-open ad for a context and orientation, reports whether one is available, and shows
 * it in an activity.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.LoadAdCallback

interface AppOpenAdAdapter {
    val isAdAvailable: Boolean

    fun loadAd(context: Context, landscape: Boolean, onLoadedCallback: LoadAdCallback?)

    fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean)
}
