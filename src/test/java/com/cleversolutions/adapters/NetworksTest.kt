/*
 * Exercises each network adapter directly rather than through a manager. The first test walks nine
 * networks from the example settings file through lookup, initialization, agent loading,
 * fullscreen showing, banner disposal and bidding-unit creation. The other tests feed load errors
 * from three SDKs into a recording agent and check the message and retry delay each one maps to,
 * and check InMobi's COPPA extra for each tagged audience. Shared settings are restored in finally
 * blocks.
 */
package com.cleversolutions.adapters

import android.os.Looper.getMainLooper
import android.view.ViewGroup
import com.cleversolutions.internal.Lib.activity
import com.cleversolutions.internal.Lib.waitUntil
import com.cleversolutions.adapters.applovin.reportLoadError
import com.cleversolutions.adapters.inmobi.InMobiUtils
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.SdkContext
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.mediation.AdLayer
import com.cleversolutions.internal.mediation.AdapterLookup
import com.google.android.gms.ads.LoadAdError
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.cleversolutions.adapters.admob.reportLoadError as reportAdMobError

@RunWith(RobolectricTestRunner::class)
class NetworksTest {

    /**
     * For every network AdapterLookup finds com.cleversolutions.adapters.<Net>Adapter, which (with the example
     * settings) starts its SDK stand-in and makes agents in adapters/<net>/ that load and show, and bidding units for bidders.
     */
    @Test
    fun everyNetworkAdapterStartsItsSdkAndLoadsAndShowsItsAgents() {
        // SdkContext is initialized before any adapter is loaded. The provider settings are read
        // straight from the example file, with no service involved.
        SdkContext.initialize(activity())
        val data = AdsSettingsData.fromJSON(JSONObject(File("stubs/settings/com.renlavex.huskydogwallpapers.json").readText()))
        for (net in listOf("AdMob", "AppLovin", "MAX", "AdColony", "InMobi", "IronSource", "Mintegral", "Pangle", "myTarget")) {
            // The first provider with a matching net is used. The !! makes a network missing from
            // the file fail the test.
            val provider = data.providers.first { it?.net == net }!!
            val lookup = AdapterLookup.loadAdapter(net)
            val adapter = lookup.adapter!!
            assertFalse(net, lookup.sdkMissing)
            // The expected class name upper-cases only the first letter of the network name:
            // "myTarget" gives MyTargetAdapter, and "MAX" stays MAXAdapter.
            assertEquals("com.cleversolutions.adapters." + net.replaceFirstChar { it.uppercase() } + "Adapter", adapter.javaClass.name)
            adapter.prepareSettings(provider)
            adapter.initialize()
            // Agents are created only after the adapter's state reads 0.
            waitUntil { adapter.state == 0 }
            val info = MediationInfo(net, provider.getIdentifier(), provider.settings)
            // Agents must live in their network's own package. MAX shares the applovin package;
            // every other network uses its lower-cased name, e.g.
            // com.cleversolutions.adapters.mytarget.
            val pack = "com.cleversolutions.adapters." + (if (net == "MAX") "applovin" else net.lowercase()) + "."
            // IronSource gets no banner agent, so for it agents[0] is already fullscreen. The
            // drop(0 or 1) and the as? cast below follow from that shift.
            val agents = listOfNotNull(
                if (net == "IronSource") null else adapter.initBanner(info, AdSize.BANNER),
                adapter.initInterstitial(info), adapter.initRewarded(info))
            // Every load is started first, and a single wait then covers all of them.
            for (agent in agents) {
                assertTrue(agent.javaClass.name, agent.javaClass.name.startsWith(pack))
                agent.beginRequest()
            }
            waitUntil { agents.all { it.isAdCached() } }
            if (net != "IronSource") assertNotNull(net, (agents[0] as MediationBannerAgent).view)
            // Only fullscreen agents are shown. The banner at index 0 is skipped, except for
            // IronSource, which has none.
            for (agent in agents.drop(if (net == "IronSource") 0 else 1)) {
                val calls = ArrayList<String>()
                val type = if (agent.adType == AdType.Rewarded) AdType.Rewarded else AdType.Interstitial
                // FullscreenContent gets a bare layer with empty settings just to host the show.
                // The layer type follows the agent, so rewarded agents are the ones expected to
                // report complete.
                FullscreenContent(AdLayer(type, AdsSettingsData(), IntArray(0), null), object : AdCallback {
                    override fun onShown(adStatusHandler: AdStatusHandler) { calls += "shown" }
                    override fun onShowFailed(message: String) { calls += "failed" }
                    override fun onClicked() {}
                    override fun onComplete() { calls += "complete" }
                    override fun onClosed() { calls += "closed" }
                }).show(agent)
                waitUntil { "closed" in calls }
                // For interstitials, "complete" is filtered out before comparing, so whether it
                // fires does not matter. Rewarded agents must report shown, complete and closed in
                // that order.
                assertEquals(net, if (type == AdType.Rewarded) listOf("shown", "complete", "closed") else listOf("shown", "closed"),
                    calls.filter { it != "complete" || type == AdType.Rewarded })
            }
            // A disposed banner lets its SDK ad go: AdMob's resumes without a view, InMobi's is destroyed, and a
            // Pangle render still pending after the load never lands.
            val banner = agents[0] as? MediationBannerAgent
            when (net) {
                "AdMob" -> { banner!!.disposeAd(); banner.resume() }
                "InMobi" -> {
                    // The InMobi SDK view is taken before disposal so its children can still be
                    // checked after the wrapper lets it go.
                    val sdkBanner = (banner!!.view as ViewGroup).getChildAt(0) as ViewGroup
                    banner.disposeAd()
                    assertEquals(0, sdkBanner.childCount)
                }
                "Pangle" -> {
                    // Pangle: the first idle clears pending work. runOneTask then runs only the
                    // new load, so disposal falls between the load and its render. The last idle
                    // lets the render run, yet the view must stay null.
                    shadowOf(getMainLooper()).idle()
                    banner!!.beginRequest()
                    shadowOf(getMainLooper()).runOneTask() // the load: its render is still pending
                    banner.disposeAd()
                    shadowOf(getMainLooper()).idle()
                    assertNull(banner.view)
                }
            }
            val unit = adapter.initBidding(2, info, null)
            // Exactly the five listed networks must return a bidding unit; every other network
            // must return null.
            assertEquals(net, net in listOf("AdMob", "MAX", "AdColony", "InMobi", "myTarget"), unit != null)
            if (unit != null) assertTrue(unit.javaClass.name, unit.javaClass.name.startsWith(pack))
        }
    }

    /** An agent that keeps the message and retry delay (seconds, -1 the default) of each load failure. */
    private class Probe : MediationAgent() {
        /**
         * Each entry is "message/delay", e.g. "No Fill/60.0".
         */
        val failures = ArrayList<String>()
        /**
         * No load ever runs, because the tests call the failure paths directly.
         */
        override fun requestAd() {}
        override fun onAdFailedToLoad(message: String?, delay: Float) {
            failures += "$message/$delay"
            // The super call is kept so the agent's own state changes, which the isRequestAllowed
            // and isAdCached checks read.
            super.onAdFailedToLoad(message, delay)
        }
    }

    /** Load errors of AppLovin, AdMob and InMobi become a failure message and retry delay; InMobi's repeated load is a success. */
    @Test
    fun networkLoadErrorsMapToMessageAndRetryDelay() {
        val appLovin = Probe()
        // The assertion pairs each AppLovin code with its result in order: -22 gives "SDK
        // Disabled" at 120 s, 204 gives "No Fill" at 60 s, and the unmapped 5 falls back to
        // "UNSPECIFIED_ERROR 5".
        listOf(-22, 204, -1009, -7, 5).forEach { appLovin.reportLoadError(it) }
        assertEquals(listOf("SDK Disabled/120.0", "No Fill/60.0", "No net/-1.0", "Invalid Zone/120.0", "UNSPECIFIED_ERROR 5/-1.0"),
            appLovin.failures)
        assertFalse(appLovin.isRequestAllowed)
        val adMob = Probe()
        // Each AdMob error carries the message "E<code>". Codes without mapped text keep that
        // message, as "E1" and "E0" show.
        listOf(2, 9, 1, 0).forEach { reportAdMobError(adMob, LoadAdError(it, "E$it")) }
        assertEquals(listOf("No connection/10.0", "No Fill/-1.0", "E1/360.0", "E0/-1.0"), adMob.failures)
        val inMobi = Probe()
        listOf(StatusCode.REQUEST_TIMED_OUT, StatusCode.NO_FILL, StatusCode.EARLY_REFRESH_REQUEST, StatusCode.GDPR_COMPLIANCE_ENFORCED)
            .forEach { InMobiUtils.reportLoadFailure(inMobi, InMobiAdRequestStatus(it)) }
        assertEquals(listOf("Poor internet connection/10.0", "No Fill/-1.0",
            "The Ad Request cannot be done so frequently/5.0", "Is not GDPR compliant/5.0"), inMobi.failures)
        // REPETITIVE_LOAD is handled apart from the failures above: it marks the agent as cached
        // rather than failed.
        InMobiUtils.reportLoadFailure(inMobi, InMobiAdRequestStatus(StatusCode.REPETITIVE_LOAD))
        assertTrue(inMobi.isAdCached())
    }

    /** InMobi requests carry the COPPA flag only for a tagged audience: children "1", not children "0". */
    @Test
    fun inMobiExtrasFollowTheTaggedAudience() {
        val settings = CAS.getSettings()
        val tagged = settings.taggedAudience
        try {
            // Sets taggedAudience to 0, 1 and 2 in turn and reads the "coppa" extra. The ?. also
            // copes with buildExtras returning null.
            val flags = (0..2).map { settings.taggedAudience = it; InMobiUtils.buildExtras(Probe())?.get("coppa") }
            assertEquals(listOf(null, "1", "0"), flags)
        } finally {
            settings.taggedAudience = tagged
        }
    }
}
