package com.cleversolutions.internal

import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Checks every 5 seconds that the main thread answers; when it does not, logs an ANR with the last
 * mediation messages.
 */
internal class AnrWatchdog : Thread("ANR watchdog") {
    private val messages = ArrayDeque<String>()
    @Volatile
    private var answered = true

    init {
        isDaemon = true
    }

    fun log(message: String) {
        synchronized(messages) {
            if (messages.size == 10) messages.removeFirst()
            messages.addLast(message)
        }
    }

    override fun run() {
        val main = Handler(Looper.getMainLooper())
        while (!isInterrupted) {
            answered = false
            main.post { answered = true }
            try {
                sleep(5000)
            } catch (e: InterruptedException) {
                return
            }
            if (!answered) {
                Log.e("CAS", "ANR detected, last events:\n" + synchronized(messages) { messages.joinToString("\n") })
            }
        }
    }
}
