/*
 * Writes warnings and errors with a throwable under the "CAS" tag.
 */
package com.cleversolutions.internal

import android.util.Log

internal object Logcat {
    fun w(message: String) {
        Log.w("CAS", message)
    }

    fun e(message: String, error: Throwable) {
        Log.e("CAS", message, error)
    }
}
