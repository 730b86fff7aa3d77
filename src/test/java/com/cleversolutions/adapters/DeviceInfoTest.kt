/*
 * Checks how bidding device info feeds OpenRTB. One test lets an AdColony bidding unit send a real
 * request through Support.withService and reads the recorded POST body back as JSON. The other
 * calls BiddingDeviceInfo's parse and macro helpers directly on hand-built JSON. Both tests change
 * process-wide state (remote device data, targeting, default locale), and each puts targeting and
 * locale back in a finally block so later tests see the old values.
 */
package com.cleversolutions.adapters

import android.os.Build
import com.cleversolutions.internal.Lib.activity
import com.cleversolutions.internal.Lib.waitUntil
import com.cleversolutions.adapters.Support.withService
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.bidding.BiddingDeviceInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {

    /**
     * The device info from the settings and the device fills an OpenRTB bid request (AdColony's) that parses as
     * JSON, and the service's answer is parsed into the unit's bid.
     */
    @Test
    fun deviceInfoFillsTheBidRequestAndTheAnswerBecomesTheBid() = withService { requests ->
        val activity = activity()
        // applyRemoteData seeds the device info that every later bid request reads. The leading
        // space in the categories tests trimming: the "cat" assertion expects each entry without
        // it.
        BiddingDeviceInfo.applyRemoteData(activity, AdsSettingsData().apply {
            userIP = "10.1.2.3"; appName = "Husky Dog Wallpapers"; appCategories = " IAB9, IAB1"; blockedAdCategories = "IAB26"
        })
        // Targeting is shared across tests, so the old age and gender are kept for the finally
        // block. With age 30, the expected yob is the current calendar year minus 30.
        val targeting = CAS.targetingOptions
        val (age, gender) = targeting.age to targeting.gender
        targeting.age = 30
        targeting.gender = 2
        try {
            // The unit is built straight from the adapter with an "inter" placement, outside any
            // manager. That way the only POST the service records is this unit's bid request.
            val unit = AdColonyAdapter().initBidding(2, MediationInfo("AdColony", "AdColony", JSONObject().put("inter", "vz1")), null)!!
            // The floor goes in as the string "1.50". The request must carry it as the number 1.5
            // in "bidfloor", and the unit's cpm must come back as 1.5.
            unit.bid(activity, 0, CAS.getSettings(), "1.50")
            waitUntil { unit.isAdCached() }
            // Support records a POST as the request line, a newline and then the body, so
            // everything after the first newline is the JSON bid request.
            val request = JSONObject(requests.single { it.startsWith("POST") }.substringAfter("\n"))
            val device = request.getJSONObject("device")
            val metrics = activity.resources.displayMetrics
            assertEquals(listOf("10.1.2.3", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, metrics.widthPixels, metrics.heightPixels),
                listOf("ip", "make", "model", "osv", "w", "h").map { device.get(it) })
            val app = request.getJSONObject("app")
            assertEquals("Husky Dog Wallpapers", app.getString("name"))
            assertEquals("[\"IAB9\",\"IAB1\"]", app.getJSONArray("cat").toString())
            assertEquals("[\"IAB26\"]", request.getJSONArray("bcat").toString())
            val user = request.getJSONObject("user")
            assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, user.getInt("yob"))
            assertEquals("F", user.getString("gender"))
            val imp = request.getJSONArray("imp").getJSONObject(0)
            assertEquals(1.5, imp.getDouble("bidfloor"), 0.0)
            // The parsed bid's impid must equal the request's imp id, which is the key
            // parseBidResponse selects on.
            assertEquals(imp.getString("id"), unit.bid!!.obj!!.getString("impid"))
            assertEquals(1.5, unit.getCpm(), 0.0)
            assertEquals("USD", unit.bid!!.currency)
        } finally {
            targeting.age = age
            targeting.gender = gender
        }
    }

    /**
     * parseBidResponse takes the bid of the auction's imp from any seat (null when none or malformed, USD when no
     * currency); replaceAuctionMacros fills every macro, prices with a dot in any locale, MBR against a zero bid as 1.
     */
    @Test
    fun bidResponsesAndAuctionMacros() {
        // Seat S1 bids a higher 9 on a different imp, so getting S2's 2.5 shows that the imp id,
        // not the price, picks the bid. Both bidid and cur come from the top level.
        val answer = JSONObject("{\"bidid\":\"B\",\"cur\":\"EUR\",\"seatbid\":[{\"seat\":\"S1\",\"bid\":[{\"impid\":\"x\",\"price\":9}]}," +
                "{\"seat\":\"S2\",\"bid\":[{\"impid\":\"imp\",\"price\":2.5,\"adid\":\"A\"}]}]}")
        val bid = BiddingDeviceInfo.parseBidResponse(answer, "imp")!!
        assertEquals(listOf(2.5, "S2", "B", "EUR"), listOf(bid.price, bid.seatId, bid.bidId, bid.currency))
        assertNull(BiddingDeviceInfo.parseBidResponse(answer, "none"))
        // A seatbid given as an object rather than an array is the malformed case. It must give
        // null, not throw.
        assertNull(BiddingDeviceInfo.parseBidResponse(JSONObject("{\"seatbid\":{}}"), "imp"))
        // JSONObject.put with a null value removes the key, so this checks the USD default when no
        // currency is present.
        assertEquals("USD", BiddingDeviceInfo.parseBidResponse(answer.put("cur", null), "imp")!!.currency)
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            // AUCTION_ID and AUCTION_IMP_ID both become the imp id "imp". Prices print with a dot
            // even under the German locale. MBR is the price over the bid price: 1.25 / 2.5 = 0.5.
            val url = "\${AUCTION_ID}/\${AUCTION_IMP_ID}/\${AUCTION_BID_ID}/\${AUCTION_SEAT_ID}/\${AUCTION_AD_ID}/" +
                    "\${AUCTION_CURRENCY}?p=\${AUCTION_PRICE}&mbr=\${AUCTION_MBR}&loss=\${AUCTION_LOSS}"
            assertEquals("imp/imp/B/S2/A/EUR?p=1.25&mbr=0.5&loss=102", BiddingDeviceInfo.replaceAuctionMacros(url, 1.25, 102, bid))
            // Prices round to seven decimals, so 0.123456789 prints as 0.1234568. With a zero bid
            // price the divisor is taken as 1, so MBR equals the price.
            assertEquals("p=0.1234568 mbr=0.1234568", BiddingDeviceInfo.replaceAuctionMacros(
                "p=\${AUCTION_PRICE} mbr=\${AUCTION_MBR}", 0.123456789, 0, BidResponse(0.0)))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
