package com.cleversolutions.basement

import android.os.Handler

/** Work posted through CASHandler; thread is the handler it waits on. */
interface CASJob : Runnable {
    var thread: Handler?

    val isActive: Boolean

    fun cancel()
}
