package com.cleversolutions.ads

import android.content.Context

/** Banner size in dp; equal sizes share one banner layer of a manager. */
data class AdSize(val width: Int, val height: Int, val isAdaptive: Boolean = false) {

    fun widthPixels(context: Context): Int = (width * context.resources.displayMetrics.density).toInt()

    fun heightPixels(context: Context): Int = (height * context.resources.displayMetrics.density).toInt()

    companion object {
        val BANNER = AdSize(320, 50)
        val LEADERBOARD = AdSize(728, 90)
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        /** The full screen width in dp, with the leaderboard height from 728 dp wide on. */
        @JvmStatic
        fun getAdaptiveBannerInScreen(context: Context): AdSize {
            val metrics = context.resources.displayMetrics
            val width = (metrics.widthPixels / metrics.density).toInt()
            return AdSize(width, if (width >= 728) 90 else 50, true)
        }
    }
}
