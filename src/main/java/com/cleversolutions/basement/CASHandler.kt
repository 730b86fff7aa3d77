/*
 * Runs SDK work on a single handler thread that starts when the object is first used, and sends UI
 * work to the main looper. post wraps each action in a job that runs at most once and can be
 * cancelled. runOrPost and validateOrPost let a caller skip the extra hop when it is already on
 * that thread. Connectivity is checked through the SDK context, and the answer is false when there
 * is no context.
 */
package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.cleversolutions.internal.SdkContext

/** The SDK's own handler thread, beside the main looper. */
object CASHandler {
    private val handlerThread = HandlerThread("CASHandler").apply { start() }
    private val handler = Handler(handlerThread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(action: Runnable): CASJob = post(0, action)

    fun post(delayMillis: Long, action: Runnable): CASJob {
        // An action that is already a CASJob is posted as it is, so its own cancel removes this
        // posting.
        val job = action as? CASJob ?: Job(action)
        job.thread = handler
        handler.postDelayed(job, delayMillis)
        return job
    }

    fun main(action: Runnable) {
        mainHandler.post(action)
    }

    /** Runs at once when already on the handler thread, else posts. */
    fun runOrPost(action: Runnable) {
        if (Looper.myLooper() == handlerThread.looper) action.run()
        else handler.post(action)
    }

    /** True when the caller is on the handler thread; otherwise posts the action there and returns false. */
    fun validateOrPost(action: Runnable): Boolean {
        if (Looper.myLooper() == handlerThread.looper) return true
        handler.post(action)
        return false
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean {
        val context = SdkContext.getContextOrNull() ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    private class Job(private val action: Runnable) : CASJob {
        override var thread: Handler? = null
        override var isActive = true

        override fun run() {
            // isActive is cleared before the action runs, so a job runs at most once, and a
            // cancelled job that still fires does nothing.
            if (!isActive) return
            isActive = false
            action.run()
        }

        override fun cancel() {
            isActive = false
            thread?.removeCallbacks(this)
            thread = null
        }
    }
}
