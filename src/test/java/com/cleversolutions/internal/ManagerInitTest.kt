/*
 * Checks how the mediation manager gets its settings: first from a settings service run locally
 * from the files under stubs/settings, then, with the network gone, from the cache that first run
 * wrote, and with neither the init listener hears "No network". The first test builds three
 * managers in order on one activity, so the second depends on the first's cache and the third on
 * the network staying off. The second test puts meta-data into the app's package info and clears
 * the static adapters field of AdapterManager so the adapters are made again under it.
 */
package com.cleversolutions.internal

import android.net.ConnectivityManager
import android.os.Bundle
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.mediation.AdapterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.AdServiceStandIn
import java.io.File
import java.util.Collections

/** M1: settings from the settings service, then from the cache; "No network" without either. */
@RunWith(RobolectricTestRunner::class)
class ManagerInitTest {
    /**
     * The cache key written by Lib.cache ends in the manager id, so the offline start below finds
     * the settings only because it reuses this id.
     */
    private val id = "com.renlavex.huskydogwallpapers"
    /**
     * Network names of the interstitial waterfall the served settings give, in order.
     */
    private val waterfall = listOf("AdMob", "AppLovin", "IronSource", "Mintegral", "Pangle")

    @Test
    fun initializesFromServiceThenCacheAndTellsTheListenerOnce() {
        val service = AdServiceStandIn.start(0, File("stubs/settings"))
        System.setProperty("ads.service.url", service.url())
        try {
            // CAS settings live for the whole process, which is why the finally block puts the
            // interstitial interval back to 0 for later tests.
            CAS.getSettings().userConsent = 1
            CAS.getSettings().bannerRefreshInterval = 10
            CAS.getSettings().setInterstitialInterval(7)
            val activity = Lib.activity()
            // The listener may be called from the library's thread while the test thread reads the
            // list, hence the synchronized list.
            val calls = Collections.synchronizedList(mutableListOf<Pair<Boolean, String?>>())
            val manager = Lib.build(id, activity, AdType.Banner, AdType.Interstitial) { ok, error -> calls += ok to error }
            Lib.waitUntil { calls.isNotEmpty() }
            assertEquals(listOf(true to null), calls)
            assertSame(manager, CAS.getManager())
            assertEquals(waterfall, manager.getMediationOrder(AdType.Interstitial).map { it.net })
            assertEquals(30, CAS.getSettings().bannerRefreshInterval) // "banner_refresh": 30
            assertEquals(7, CAS.getSettings().getInterstitialInterval()) // "inter_delay": -1 keeps the app's
            // Another settings update; flush lets the library's thread and then the main looper
            // finish it, so a size of one means the listener was not called again.
            manager.applyRemoteSettings(null) // a later update does not tell the listener again
            Lib.flush()
            assertEquals(1, calls.size)

            // Next start offline: the cached settings
            service.stop()
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val network = connectivity.activeNetworkInfo
            // With no active network the library sees the device as offline; the old NetworkInfo
            // is kept to put back later.
            shadowOf(connectivity).setActiveNetworkInfo(null)
            val cached = Collections.synchronizedList(mutableListOf<Pair<Boolean, String?>>())
            val second = Lib.build(id, activity, AdType.Interstitial) { ok, error -> cached += ok to error }
            Lib.waitUntil { cached.isNotEmpty() }
            assertEquals(listOf(true to null), cached)
            assertEquals(waterfall, second.getMediationOrder(AdType.Interstitial).map { it.net })

            // Offline with nothing cached: failure, and the listener still hears the later success
            val failed = Collections.synchronizedList(mutableListOf<Pair<Boolean, String?>>())
            // No wait before the assert: the failure is reported before initialize returns.
            val third = Lib.build("not.cached", activity, AdType.Interstitial) { ok, error -> failed += ok to error }
            assertEquals(listOf(false to "No network"), failed)
            shadowOf(connectivity).setActiveNetworkInfo(network)
            // After the network is back, the next update reaches the same listener with success,
            // so one failure does not end its reports.
            third.applyRemoteSettings(null)
            Lib.waitUntil { failed.size == 2 }
            assertEquals(true to null, failed[1])
        } finally {
            service.stop()
            // Cleared so later tests in the process are not pointed at this service.
            System.clearProperty("ads.service.url")
            CAS.getSettings().setInterstitialInterval(0)
        }
    }

    /**
     * The manifest's <application> meta-data reaches the library: a network named in blockNets is left out;
     * the app's debugMode turns on the library's debug logs.
     */
    @Test
    fun networkBlockedByManifestMetaDataIsLeftOut() {
        val app = RuntimeEnvironment.getApplication()
        // Set before SdkContext.initialize reads the manifest meta-data; blockNets holds the
        // names, separated by a space.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("blockNets", "AppLovin InMobi") }
        // Setting the static field to null makes the next getAdapters call make the list again;
        // the finally block nulls it again so later tests do not keep this manifest's list.
        val made = AdapterManager::class.java.getDeclaredField("adapters").apply { isAccessible = true }
        made.set(null, null) // the adapters are made once a process: make them again under this manifest
        try {
            // Without debugMode the black-list line is not logged under the CAS tag, and the log
            // check fails.
            CAS.getSettings().debugMode = true
            SdkContext.initialize(Lib.activity())
            val adapters = AdapterManager.getAdapters()
            assertFalse("AppLovin" in adapters || "InMobi" in adapters)
            // The unblocked networks are still made, so the check above does not pass merely
            // because nothing was made.
            assertTrue("AdMob" in adapters && "MAX" in adapters)
            assertTrue(ShadowLog.getLogsForTag("CAS").any { it.msg == "Create [AppLovin]: Network in black list" })
        } finally {
            CAS.getSettings().debugMode = false
            made.set(null, null)
        }
    }
}
