/*
 * Gives logging a context and writes plain messages or warnings.
 */
package com.cleversolutions.internal.mediation

import android.content.Context

interface MediationLogger {
    fun getContext(): Context?

    fun log(msg: String, logOnly: Boolean = false)

    fun logWarning(msg: String)
}
