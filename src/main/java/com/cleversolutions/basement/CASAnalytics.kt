/*
 * Writes each analytics event and its bundle to the debug log under the tag CAS.
 */
package com.cleversolutions.basement

import android.os.Bundle
import android.util.Log

object CASAnalytics {
    fun log(eventName: String, content: Bundle) {
        Log.d("CAS", "Analytics $eventName: $content")
    }
}
