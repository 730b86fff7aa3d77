/*
 * Checks app-return interstitials by driving a real activity through pause/stop and
 * restart/resume. After enableAppReturnAds, a return shows an ad. After skipNextAppReturnAds, only
 * the next return is silent. After disableAppReturnAds, no return shows anything. Each phase waits
 * for an ad to be ready before the next return, so an empty event list comes from the skip or
 * disable and not from a missing ad.
 */
package com.cleversolutions.internal

import android.app.Activity
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** M8: an interstitial when the app comes back to the foreground, unless skipped once or disabled. */
@RunWith(RobolectricTestRunner::class)
class AppReturnAdsTest {
    @Test
    fun showsOnReturnUnlessSkippedOrDisabled() {
        // Interval 0 lets returns that follow one another show ads without waiting.
        CAS.getSettings().setInterstitialInterval(0)
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val manager = Lib.build("return", screen.get(), AdType.Interstitial, test = true)
        Lib.waitUntil { manager.isAdReady(AdType.Interstitial) }
        val callback = Lib.Callback()
        manager.enableAppReturnAds(callback)
        // Each manager call is followed by a flush so its posted work settles before the activity
        // changes state.
        Lib.flush()
        fun leaveAndReturn() {
            screen.pause().stop()
            screen.restart().resume()
            Lib.flush()
        }

        leaveAndReturn()
        Lib.waitUntil { "closed" in callback.events }
        assertEquals("shown:AdMob", callback.events[0])
        Lib.waitUntil { manager.isAdReady(AdType.Interstitial) }

        callback.events.clear()
        manager.skipNextAppReturnAds()
        Lib.flush()
        leaveAndReturn()
        assertEquals(emptyList<String>(), callback.events)
        // This second return is no longer skipped, so it shows and closes an ad.
        leaveAndReturn()
        Lib.waitUntil { "closed" in callback.events }
        Lib.waitUntil { manager.isAdReady(AdType.Interstitial) }

        callback.events.clear()
        manager.disableAppReturnAds()
        Lib.flush()
        leaveAndReturn()
        assertEquals(emptyList<String>(), callback.events)
    }
}
