/*
 * Runs interstitial and rewarded flows against an ad service started on a free port before each
 * test, with ads.service.url pointing at it. Settings for most tests are cached with Lib.cache
 * under their own manager id. The tests cover showing and the impression interval, rewarded test
 * mode, waterfall order and status events, a failed show, disabling an ad type, and bid win
 * notices. The interstitial interval is reset to 0 around each test because it is shared and one
 * test raises it to 60.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.mediation.AdapterManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.sun.net.httpserver.HttpServer
import standin.AdServiceStandIn
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections

/** Interstitial and rewarded ads (M2, M3), the waterfall and auction behind them, and the status API (M11). */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {
    private lateinit var service: AdServiceStandIn

    @Before
    fun startService() {
        // Port 0 picks a free port, and the service answers from the settings files in
        // stubs/settings.
        service = AdServiceStandIn.start(0, File("stubs/settings"))
        System.setProperty("ads.service.url", service.url())
        CAS.getSettings().setInterstitialInterval(0)
    }

    @After
    fun stopService() {
        service.stop()
        System.clearProperty("ads.service.url")
        // The interval is reset again because interstitialLoadsShowsClosesAndKeepsTheInterval
        // leaves it at 60.
        CAS.getSettings().setInterstitialInterval(0)
    }

    @Test
    fun interstitialLoadsShowsClosesAndKeepsTheInterval() {
        val activity = Lib.activity()
        val manager = Lib.build("com.renlavex.huskydogwallpapers", activity, AdType.Banner, AdType.Interstitial)
        Lib.waitUntil { manager.isAdReady(AdType.Interstitial) }
        val callback = Lib.Callback()
        manager.showInterstitial(activity, callback)
        Lib.waitUntil { "closed" in callback.events }
        // The first event names the network that showed, and it must match getLastActiveMediation.
        // Even an interstitial reports complete before closed here.
        assertTrue(callback.events[0].startsWith("shown:"))
        assertEquals(listOf("complete", "closed"), callback.events.drop(1))
        assertEquals(callback.events[0].removePrefix("shown:"), manager.getLastActiveMediation(AdType.Interstitial))

        // Within the interval a loaded ad is neither ready nor shown
        Lib.waitUntil { manager.isAdReady(AdType.Interstitial) }
        // Raising the interval to 60 right after a show makes a loaded ad count as not ready. A
        // show then fails with the interval message instead of showing.
        CAS.getSettings().setInterstitialInterval(60)
        assertFalse(manager.isAdReady(AdType.Interstitial))
        val early = Lib.Callback()
        manager.showInterstitial(activity, early)
        Lib.flush()
        assertEquals(listOf("failed:Interval between impressions has not yet passed"), early.events)
    }

    @Test
    fun rewardedAdInTestModeCompletesOnReward() {
        // This test runs without a service URL. In test mode the rewarded order is a single AdMob
        // entry.
        System.clearProperty("ads.service.url")
        val activity = Lib.activity()
        val manager = Lib.build("rewarded.test", activity, AdType.Rewarded, test = true)
        assertEquals(listOf("AdMob"), manager.getMediationOrder(AdType.Rewarded).map { it.net })
        Lib.waitUntil { manager.isAdReady(AdType.Rewarded) }
        val callback = Lib.Callback()
        manager.showRewardedAd(activity, callback)
        Lib.waitUntil { "closed" in callback.events }
        assertEquals(listOf("shown:AdMob", "complete", "closed"), callback.events)
    }

    @Test
    fun waterfallSkipsNoFillToTheNextAgentAndReportsStatus() {
        // There are two AdMob providers: Empty has no inter unit and cannot fill, while Filled has
        // one. iEcpm gives them the interstitial prices 2.0 and 4.0.
        Lib.cache("waterfall", Lib.settings(
            "{\"net\":\"AdMob\",\"label\":\"Empty\"}",
            "{\"net\":\"AdMob\",\"label\":\"Filled\",\"settings\":{\"inter\":\"unit\"}}",
            extra = ",\"iEcpm\":[2.0,4.0]"))
        // The price the AdMob adapter held before these settings is read first so the expected cpm
        // can be worked out.
        val before = AdapterManager.getAdapter("AdMob")!!.adTypeECPM[1]
        val loads = Collections.synchronizedList(mutableListOf<String>())
        val statuses = Collections.synchronizedList(mutableListOf<String>())
        val activity = Lib.activity()
        val manager = Lib.build("waterfall", activity, AdType.Interstitial)
        manager.getOnAdLoadEvent().add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) { loads += "loaded:$type" }
            override fun onAdFailedToLoad(type: AdType, error: String?) { loads += "failed:$type" }
        })
        manager.getOnStatusChanged().add(object : AdStatusListener {
            override fun onAdStatusChanged(status: AdStatusHandler) { statuses += status.identifier + ":" + status.isAdCached() }
        })
        manager.loadInterstitial()
        Lib.waitUntil { "loaded:Interstitial" in loads }

        assertEquals(listOf("Empty", "Filled"), manager.getMediationOrder(AdType.Interstitial).map { it.identifier })
        val status = manager.getMediationStatus(AdType.Interstitial)
        assertEquals(listOf(false, true), status.map { it.isAdCached() })
        // distinct() is used because a status may be reported more than once. The order shows
        // Empty's failure before Filled's load.
        assertEquals(listOf("Empty:false", "Filled:true"), statuses.distinct())
        // The waterfall price averages the settings' prices with the one the network had
        val first = if (before == 0f) 2f else (2f + before) / 2
        assertEquals((4f + first) / 2.0, status[1].getCpm(), 1e-6)

        val callback = Lib.Callback()
        manager.showInterstitial(activity, callback)
        Lib.waitUntil { "closed" in callback.events }
        assertEquals("shown:AdMob", callback.events[0])
    }

    /** An ad that fails to show runs the actions that waited for it, and the app hears of the failure. */
    @Test
    fun failedShowRunsTheActionsWaitingForIt() {
        Lib.cache("showFails", Lib.settings("{\"net\":\"AdMob\",\"settings\":{\"inter\":\"unit\"}}"))
        val activity = Lib.activity()
        val manager = Lib.build("showFails", activity, AdType.Interstitial)
        Lib.waitUntil { manager.isAdReady(AdType.Interstitial) }
        val layer = manager.getLayer(AdType.Interstitial)!!
        // The layer's loaded agent is taken directly, so the show bypasses the manager's readiness
        // checks.
        val agent = layer.findAgent(true)!!
        agent.disposeAd() // its ad is gone: showing it fails
        var ran = false
        // The queued action waits for the current fullscreen show. The failed show must still run
        // it and leave isShowing false.
        FullscreenContent.enqueue { ran = true }
        val callback = Lib.Callback()
        FullscreenContent(layer, callback).show(agent)
        Lib.waitUntil { callback.events.isNotEmpty() }
        assertTrue(ran)
        assertFalse(FullscreenContent.isShowing())
    }

    @Test
    fun disabledTypeNeitherLoadsNorShowsUntilEnabled() {
        Lib.cache("disabled", Lib.settings("{\"net\":\"AdMob\",\"settings\":{\"inter\":\"unit\"}}"))
        val activity = Lib.activity()
        // Only Banner is enabled at build time. Both the interstitial load and show therefore
        // report "Manager is disabled", once through the load event and once through the show
        // callback.
        val manager = Lib.build("disabled", activity, AdType.Banner)
        assertFalse(manager.isEnabled(AdType.Interstitial))
        assertTrue(manager.isEnabled(AdType.Banner))
        val errors = Collections.synchronizedList(mutableListOf<String?>())
        manager.getOnAdLoadEvent().add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) {}
            override fun onAdFailedToLoad(type: AdType, error: String?) { errors += error }
        })
        manager.loadInterstitial()
        val callback = Lib.Callback()
        manager.showInterstitial(activity, callback)
        Lib.flush()
        assertEquals(listOf("Manager is disabled"), errors)
        assertEquals(listOf("failed:Manager is disabled"), callback.events)

        // Enabling the type at runtime lets it load, and disabling it again must leave Banner
        // enabled.
        manager.setEnabled(AdType.Interstitial, true)
        Lib.waitUntil { manager.isAdReady(AdType.Interstitial) }
        manager.setEnabled(AdType.Interstitial, false)
        Lib.flush()
        assertFalse(manager.isEnabled(AdType.Interstitial))
        assertTrue(manager.isEnabled(AdType.Banner))
    }

    @Test
    fun wonBidGetsOneWinNoticeWhenLoadedAgainOrShown() {
        val requests = Collections.synchronizedList(mutableListOf<String>())
        // A proxy in front of the service records each request path so win notices can be counted.
        // POST bodies are forwarded unchanged.
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxy.createContext("/") { exchange ->
            requests += exchange.requestURI.path
            val connection = URL(service.url() + exchange.requestURI).openConnection() as HttpURLConnection
            if (exchange.requestMethod == "POST") {
                connection.doOutput = true
                connection.outputStream.use { it.write(exchange.requestBody.readAllBytes()) }
            }
            // Only a 200 answer's body is read and passed on. A length of -1 in
            // sendResponseHeaders means no body is sent.
            val body = if (connection.responseCode == 200) connection.inputStream.readAllBytes() else ByteArray(0)
            exchange.sendResponseHeaders(connection.responseCode, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        proxy.start()
        try {
            System.setProperty("ads.service.url", "http://127.0.0.1:" + proxy.address.port)
            // The settings hold a single myTarget bidder. userIP is set so its OpenRTB requests
            // are not dropped for a missing IP address.
            Lib.cache("bidding", Lib.settings(
                "{\"net\":\"myTarget\",\"bidding\":true,\"settings\":{\"sspId\":1,\"inter\":\"100002\"}}",
                extra = ",\"userIP\":\"127.0.0.1\""))
            val activity = Lib.activity()
            val manager = Lib.build("bidding", activity, AdType.Interstitial)
            val bidding = manager.getLayer(AdType.Interstitial)!!.getBidding()
            Lib.waitUntil { manager.isAdReady(AdType.Interstitial) }
            // Waiting for bidding.isIdle ensures the new auction holding the earlier bid has
            // finished before the show.
            manager.loadInterstitial() // the held bid takes part in the new auction
            Lib.flush()
            Lib.waitUntil { bidding.isIdle() && manager.isAdReady(AdType.Interstitial) }
            val callback = Lib.Callback()
            manager.showInterstitial(activity, callback)
            Lib.waitUntil { "closed" in callback.events }
            assertEquals("shown:myTarget", callback.events[0])
            Lib.waitUntil { manager.isAdReady(AdType.Interstitial) } // the shown bid was spent: a new one
            // Exactly two distinct win notices are expected: one for the first won bid and one for
            // the bid loaded after the show. Re-auctioning the held bid must not send a second
            // notice for it.
            val wins = requests.filter { it.startsWith("/win/") }
            assertEquals(2, wins.size)
            assertEquals(2, wins.toSet().size)
        } finally {
            proxy.stop(0)
        }
    }
}
