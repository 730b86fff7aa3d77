package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import com.cleversolutions.internal.SdkContext

/** The application context and the current activity for agents and adapters. */
class ContextService {
    val context: Context
        get() = SdkContext.getContext()

    /** Throws when no activity is known, so a request that needs one fails. */
    val activity: Activity
        get() = SdkContext.getActivity() ?: throw IllegalStateException("Activity not found")
}
