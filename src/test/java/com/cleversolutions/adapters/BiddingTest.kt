package com.cleversolutions.adapters

import android.app.Activity
import android.security.NetworkSecurityPolicy
import com.cleversolutions.internal.Lib.activity
import com.cleversolutions.internal.Lib.waitUntil
import com.cleversolutions.adapters.Support.withService
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.SdkContext
import com.cleversolutions.internal.SettingsManager
import com.cleversolutions.internal.bidding.BiddingDeviceInfo
import com.cleversolutions.internal.mediation.AdLayer
import com.cleversolutions.internal.mediation.MediationManagerImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Collections
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BiddingTest {

    /**
     * The app's interstitial auction (example settings): MAX, AdColony, InMobi and myTarget bid; the OpenRTB units
     * bid the waterfall's floor at the stand-in service, above MAX's and InMobi's unpriced SDK bids. The first
     * highest bid (AdColony) gets the win notice at the floor and loads; the other OpenRTB bid (myTarget) gets the
     * loss notice and is dropped, the SDK bids stay for the next auction. Notices keep their path and query.
     */
    @Test
    fun highestBidWinsLoadsAndNoticesReachTheService() = withService { requests ->
        val layer = loadInterstitial()
        val units = layer.getBidding().getBidItems()
        val floor = layer.getFloorPrice()
        assertEquals(listOf("AdColony", "myTarget", "MAX", "InMobi"), units.map { it.getNetwork() })
        val (adColony, myTarget, max, inMobi) = units
        assertTrue(floor > 0.001)
        assertEquals(floor, adColony.getCpm(), 0.0)
        assertEquals(0.001, max.getCpm(), 0.0)
        assertEquals(0.0, inMobi.getCpm(), 0.0)
        val agent = layer.findAgent(false)!!
        assertEquals("AdColony", agent.getNetwork())
        assertEquals(floor, agent.getCpm(), 0.0)
        assertTrue(max.isAdCached() && inMobi.isAdCached())
        assertFalse(myTarget.isAdCached())
        waitUntil { requests.any { it.startsWith("GET /loss/") } }
        assertEquals(floor, priceOf(requests, "GET /win/${adColony.bid!!.bidId}?price="), 1e-6)
        assertEquals(floor, priceOf(requests, "GET /loss/"), 1e-6)
        assertTrue(requests.first { it.startsWith("GET /loss/") }.contains("?reason=102&price="))
        // AdColony's request asks for secure content only when the app permits no cleartext traffic
        val secure = if (NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted) 0 else 1
        assertTrue(requests.first { it.startsWith("POST /bid_request") }.contains("\"secure\":$secure,"))
    }

    /** The floor reaches the OpenRTB bidders as a JSON number in any locale (German "6,00" made them no-bid). */
    @Test
    fun floorIsAJsonNumberInAnyLocale() = withService {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            val layer = loadInterstitial()
            assertEquals("AdColony", layer.findAgent(false)!!.getNetwork())
            assertEquals(layer.getFloorPrice(), layer.findAgent(false)!!.getCpm(), 0.0)
        } finally {
            Locale.setDefault(locale)
        }
    }

    /**
     * Without an IP address (the service sent no "userIP") the OpenRTB units no-bid at once: they send nothing and
     * wait their retry delay with the reason, while the auction goes on to the SDK bids and an ad loads.
     */
    @Test
    fun openRtbUnitsWithoutIpAddressNoBidAndTheAuctionGoesOn() = withService { requests ->
        val activity = activity()
        BiddingDeviceInfo.applyRemoteData(activity, AdsSettingsData()) // the device is read once per process
        val ip = BiddingDeviceInfo.ipAddress
        BiddingDeviceInfo.ipAddress = ""
        try {
            SdkContext.initialize(activity)
            SettingsManager.save("noIp", JSONObject(File("stubs/settings/$APP.json").readText()).apply { remove("userIP") }.toString())
            val layer = loadInterstitial("noIp", activity)
            assertNotNull(layer.findAgent(false))
            val openRtb = layer.getBidding().getBidItems().filter { it.getNetwork() == "AdColony" || it.getNetwork() == "myTarget" }
            assertEquals(2, openRtb.size)
            for (unit in openRtb) {
                assertEquals(3, unit.getCurrStatus())
                assertFalse(unit.isRequestAllowed)
                assertTrue(unit.error!!.startsWith("Ip Address can not be null"))
            }
            assertTrue(requests.none { it.startsWith("POST") })
        } finally {
            BiddingDeviceInfo.ipAddress = ip
        }
    }

    /** Builds the manager for interstitials and waits for its first load; returns the interstitial layer. */
    private fun loadInterstitial(id: String = APP, activity: Activity = activity()): AdLayer {
        val loaded = Collections.synchronizedList(ArrayList<AdType>())
        val manager = CAS.buildManager().withManagerId(id)
            .withAdTypes(AdType.Interstitial).initialize(activity) as MediationManagerImpl
        manager.getOnAdLoadEvent().add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) { loaded += type }
            override fun onAdFailedToLoad(type: AdType, error: String?) { loaded += type }
        })
        waitUntil { loaded.isNotEmpty() }
        return manager.getLayer(AdType.Interstitial)!!
    }

    private companion object {
        const val APP = "com.renlavex.huskydogwallpapers"
    }

    private fun priceOf(requests: List<String>, prefix: String) =
        requests.first { it.startsWith(prefix) }.substringAfterLast("price=").toDouble()
}
