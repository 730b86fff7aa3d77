/*
 * Writes logs under the tag "CAS": debug lines only while native debug mode is on, warnings and
 * errors always; the two e overloads differ only in argument order.
 */
package com.cleversolutions.internal

import android.util.Log
import com.cleversolutions.internal.mediation.AdapterManager

internal object CASLogger {
    fun d(message: String) {
        if (AdapterManager.isDebugEnabled()) Log.d("CAS", message)
    }

    fun w(message: String) {
        Log.w("CAS", message)
    }

    fun e(error: Throwable, message: String) {
        Log.e("CAS", message, error)
    }

    fun e(message: String, error: Throwable) {
        Log.e("CAS", message, error)
    }
}
