/*
 * Drives CASBannerView inside a real activity layout. The first test covers loading, attaching at
 * the set position, refreshing on a 30-second interval and staying empty once the type is
 * disabled. The second checks that an ad loaded for two queued containers ends up in the one still
 * attached. The third checks that, with no fill, the last-page content is shown for both
 * interstitial and banner. Load events go into loads through one listener that each test adds to
 * its manager.
 */
package com.cleversolutions.internal

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Collections

/** M4: CASBannerView as the app sets it up; M7: the last page ad when no network fills. */
@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {
    /**
     * The list is synchronized because load callbacks may arrive off the test thread. Entries look
     * like "loaded:Banner" or "failed:Interstitial:No Fill".
     */
    private val loads = Collections.synchronizedList(mutableListOf<String>())
    private val loadListener = object : AdLoadCallback {
        override fun onAdLoaded(type: AdType) { loads += "loaded:$type" }
        override fun onAdFailedToLoad(type: AdType, error: String?) { loads += "failed:$type:$error" }
    }

    private fun addBanner(container: FrameLayout): CASBannerView {
        val banner = CASBannerView(container.context.applicationContext)
        // Every banner gets the adaptive size for its screen and BottomCenter, which the gravity
        // and height assertions check.
        banner.size = AdSize.getAdaptiveBannerInScreen(container.context)
        banner.position = AdPosition.BottomCenter
        container.addView(banner)
        return banner
    }

    @Test
    fun bannerViewLoadsAttachesRefreshesAndShowsNothingWhenDisabled() {
        // Lib.cache stores settings under the manager id so that Lib.build finds them. Here they
        // hold a single AdMob provider with a banner unit.
        Lib.cache("banner", Lib.settings("{\"net\":\"AdMob\",\"settings\":{\"banner\":\"unit\"}}"))
        CAS.getSettings().bannerRefreshInterval = 30
        val activity = Lib.activity()
        val manager = Lib.build("banner", activity, AdType.Banner)
        manager.getOnAdLoadEvent().add(loadListener)
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val banner = addBanner(container)
        // One child means the ad view is attached. Its params must carry bottom|center_horizontal
        // and the size's pixel height.
        Lib.waitUntil { banner.childCount == 1 }
        assertTrue(banner.isAdReady)
        val params = banner.getChildAt(0).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, params.gravity)
        assertEquals(banner.size.heightPixels(activity), params.height)

        // Advancing the main looper by the 30-second refresh interval must bring a second load,
        // with the banner still holding a single child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Lib.waitUntil { loads.count { it == "loaded:Banner" } >= 2 && banner.childCount == 1 }

        manager.setEnabled(AdType.Banner, false)
        Lib.flush()
        // After disabling, a full interval passes without a new ad, and a banner added later stays
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Lib.flush()
        assertEquals(0, banner.childCount)
        assertFalse(banner.isAdReady)
        val second = addBanner(container)
        Lib.flush()
        assertEquals(0, second.childCount)

        // AppLovin's view brings plain ViewGroup params of its own: it still sits at the banner's position
        Lib.cache("bannerAppLovin", Lib.settings("{\"net\":\"AppLovin\",\"settings\":{\"banner\":\"zone\"}}"))
        Lib.build("bannerAppLovin", activity, AdType.Banner)
        val own = addBanner(container)
        Lib.waitUntil { own.childCount == 1 }
        // The cast to FrameLayout.LayoutParams fails the test if the banner kept the view's own
        // params.
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (own.getChildAt(0).layoutParams as FrameLayout.LayoutParams).gravity)
    }

    @Test
    fun bannerLoadedForTwoQueuedContainersStaysInTheOneStillInAWindow() {
        Lib.cache("bannerQueue", Lib.settings("{\"net\":\"AdMob\",\"settings\":{\"banner\":\"unit\"}}"))
        val activity = Lib.activity()
        Lib.build("bannerQueue", activity, AdType.Banner)
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val closed = addBanner(container)
        val live = addBanner(container)
        // Removing closed before the load finishes leaves live as the only banner in a window. The
        // flush after the wait checks that the ad does not move afterwards.
        container.removeView(closed)
        Lib.waitUntil { live.childCount == 1 }
        Lib.flush()
        assertEquals(1, live.childCount)
        assertEquals(0, closed.childCount)
    }

    @Test
    fun lastPageAdFillsInterstitialAndBannerWithoutNetworkFill() {
        Lib.cache("lastpage", Lib.settings("{\"net\":\"AdMob\"}"))
        CAS.getSettings().setInterstitialInterval(0)
        val activity = Lib.activity()
        val manager = Lib.build("lastpage", activity, AdType.Banner, AdType.Interstitial)
        manager.getOnAdLoadEvent().add(loadListener)
        // Content with an empty URL is rejected: the getter stays null here, and a later such call
        // keeps the earlier valid content.
        manager.setLastPageAdContent(LastPageAdContent("Husky", "No URL", ""))
        assertNull(manager.getLastPageAdContent())
        val content = LastPageAdContent("Husky wallpapers", "New dogs every week", "https://example.com/husky")
        manager.setLastPageAdContent(content)
        manager.setLastPageAdContent(LastPageAdContent("Husky", "No URL", ""))
        assertSame(content, manager.getLastPageAdContent())

        manager.loadInterstitial()
        // The provider has no settings, so the interstitial fails with No Fill and isAdReady stays
        // false. showInterstitial still shows the last-page ad, named LastPage.
        Lib.waitUntil { "failed:Interstitial:No Fill" in loads }
        assertFalse(manager.isAdReady(AdType.Interstitial))
        val callback = Lib.Callback()
        manager.showInterstitial(activity, callback)
        Lib.waitUntil { callback.events.isNotEmpty() }
        assertEquals(listOf("shown:LastPage"), callback.events)
        // The last-page interstitial is a dialog, and dismissing it is what produces the closed
        // event.
        ShadowDialog.getLatestDialog().dismiss()
        Lib.waitUntil { "closed" in callback.events }

        val container = FrameLayout(activity)
        activity.setContentView(container)
        val banner = addBanner(container)
        Lib.waitUntil { banner.childCount == 1 }
        // The last-page banner is a LinearLayout whose first child holds the title. Clicking it
        // must start an ACTION_VIEW intent for the content's URL.
        val view = banner.getChildAt(0) as LinearLayout
        assertEquals("Husky wallpapers", (view.getChildAt(0) as TextView).text.toString())
        view.performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.com/husky"), intent.data)
    }
}
