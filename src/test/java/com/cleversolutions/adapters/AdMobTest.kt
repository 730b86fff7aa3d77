package com.cleversolutions.adapters

import android.os.Bundle
import android.os.Looper
import com.cleversolutions.AEvent
import com.cleversolutions.internal.Lib.activity
import com.cleversolutions.internal.Lib.waitUntil
import com.cleversolutions.adapters.admob.AdMobAppOpenAdapter
import com.cleversolutions.adapters.admob.AdMobBiddingUnit
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.SdkContext
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdMobTest {
    private val activity by lazy { activity() }
    private val events = ArrayList<String>()

    private val callback = object : AdCallback {
        override fun onShown(ad: AdStatusHandler) { events += "shown:" + ad.getNetwork() }
        override fun onShowFailed(message: String) { events += "showFailed:$message" }
        override fun onClosed() { events += "closed" }
        override fun onClicked() {}
        override fun onComplete() {}
    }

    /** An app open ad loads, shows once (shown, closed) and is then spent; an empty unit id fails to load. */
    @Test
    fun appOpenAdLoadsAndShowsOnce() {
        val loadCallback = object : LoadAdCallback {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdFailedToLoad(error: AdError) { events += "loadFailed:" + error.code }
        }
        val adapter = AdMobAppOpenAdapter("ca-app-pub-0000000000000000/1000000004", AdRequest.Builder())
        adapter.loadAd(activity, false, loadCallback)
        AdMobAppOpenAdapter("", AdRequest.Builder()).loadAd(activity, true, loadCallback)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(adapter.isAdAvailable)
        adapter.show(activity, callback, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(adapter.isAdAvailable)
        adapter.show(activity, callback, false)
        assertEquals(listOf("loaded", "loadFailed:1", "shown:AdMob", "closed", "showFailed:Not ready"), events)
    }

    /**
     * AdMob's mediation calls AEvent on each of its price lines while the AdMob bidding unit loads: a line at or
     * above the unit's floor fails (AdMob goes on), as does a line without price whose step down from the last
     * (4 -> 2.5) stays above it; the first one below it fills, and showing it opens and closes.
     */
    @Test
    fun aEventFillsOnlyBelowTheAdMobUnitsFloor() {
        startAdMobBid("2.00")
        val event = AEvent()
        val first = loadInterstitial(event, "{\"cpm\":4,\"next\":2.5}")
        val noPrice = loadInterstitial(event, "none")
        val second = loadInterstitial(event, "{\"cpm\":1.5}")
        assertEquals(listOf("failed:3 No Fill"), first)
        assertEquals(listOf("failed:3 No Fill"), noPrice)
        assertEquals(listOf("success"), second)
        event.showAd(activity)
        assertEquals(listOf("opened", "closed"), events)
    }

    /**
     * The unit's price ladder, through AEvent's custom event path: a line with a byte order mark is read, a price
     * that does not fall is a configuration error, a line without price steps below the floor and fills; the bid
     * then has the last step's price (8/4 -> step 6; 5 -> 3.5; none -> 0.5).
     */
    @Test
    fun adMobPriceLadderSetsTheBid() {
        val unit = startAdMobBid("3.00")
        val results = listOf("\uFEFF{\"cpm\":8,\"next\":4}", "{\"cpm\":9}", "{\"cpm\":5}", "none").map { line ->
            val heard = ArrayList<String>()
            AEvent().requestInterstitialAd(activity, object : CustomEventInterstitialListener {
                override fun onAdLoaded() { heard += "loaded" }
                override fun onAdFailedToLoad(error: com.google.android.gms.ads.AdError) { heard += "failed" }
                override fun onAdOpened() {}
                override fun onAdClosed() {}
            }, line, object : MediationAdRequest {}, null)
            heard.single()
        }
        assertEquals(listOf("failed", "failed", "failed", "loaded"), results)
        waitUntil { unit.isAdCached() }
        assertEquals(0.5, unit.getCpm(), 1e-9)
    }

    /** The AdMob bidding unit of interstitials bids with the floor: its agent starts loading through the SDK. */
    private fun startAdMobBid(floor: String): AdMobBiddingUnit {
        val unit = AdMobAdapter().initBidding(2, MediationInfo("AdMob", "AdMob",
            JSONObject().put("inter", "ca-app-pub-0000000000000000/1000000002")), null) as AdMobBiddingUnit
        SdkContext.initialize(activity)
        unit.bid(activity, 0, CAS.getSettings(), floor)
        return unit
    }

    private fun loadInterstitial(event: AEvent, parameter: String): List<String> {
        val heard = ArrayList<String>()
        val config = MediationInterstitialAdConfiguration(activity, Bundle().apply { putString("parameter", parameter) })
        event.loadInterstitialAd(config, object : MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> {
            override fun onSuccess(ad: MediationInterstitialAd): MediationInterstitialAdCallback {
                heard += "success"
                return object : MediationInterstitialAdCallback {
                    override fun onAdOpened() { events += "opened" }
                    override fun onAdClosed() { events += "closed" }
                }
            }

            override fun onFailure(error: com.google.android.gms.ads.AdError) { heard += "failed:${error.code} ${error.message}" }
        })
        return heard
    }
}
