package com.cleversolutions.ads

/**
 * Maps a numeric code to a message: 3 means no fill, 1001 to 1004 are show refusals, and any
 * unlisted code reads "Unknown error".
 */
class AdError(val code: Int) {

    val message: String
        get() = when (code) {
            0 -> "Internal error"
            2 -> "No internet connection detected"
            3 -> "No Fill"
            1001 -> "Ad are not ready"
            1002 -> "Manager is disabled"
            1003 -> "Interval between impressions has not yet passed"
            1004 -> "Reached cap for user"
            else -> "Unknown error"
        }
}
