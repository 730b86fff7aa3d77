/*
 * A one-shot request timeout job that weakly references the RequestUnit it guards and calls its
 * onRequestTimeout when the posted delay elapses, unless cancelled first.
 */
package com.cleversolutions.internal.mediation

import android.os.Handler
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.SettingsManager
import java.lang.ref.WeakReference

class MediationTimer : CASJob {
    private var unitRef: WeakReference<RequestUnit>? = null
    private var _thread: Handler? = null

    override fun cancel() {
        unitRef = null
        thread?.removeCallbacks(this)
        thread = null
    }

    override var thread: Handler?
        get() = _thread
        set(value) {
            _thread = value
        }

    /**
     * Active only while the guarded unit is still referenced.
     */
    override val isActive: Boolean
        get() = unitRef?.get() != null

    override fun run() {
        unitRef?.get()?.onRequestTimeout()
    }

    fun schedule(unit: RequestUnit, timeoutDivisor: Long) {
        unit.beginRequest()
        unitRef = WeakReference(unit)
        // The delay is the configured request timeout divided by timeoutDivisor, so a divisor of 2
        // fires at half the timeout.
        CASHandler.post(SettingsManager.requestTimeout / timeoutDivisor, this)
    }

    fun isScheduledFor(unit: RequestUnit): Boolean {
        return unitRef?.get() == unit
    }
}
