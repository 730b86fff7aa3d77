package com.cleversolutions.ads.bidding

import com.cleversolutions.internal.bidding.BiddingDeviceInfo
import org.json.JSONObject

/** A bid: its CPM price and, for an OpenRTB bid, the bid object of the response with its seat, bid id and currency. */
class BidResponse(
    val price: Double,
    val obj: JSONObject? = null,
    val seatId: String = "",
    val bidId: String = "",
    val currency: String = "USD"
) {
    constructor(obj: JSONObject, seatId: String, bidId: String, currency: String) :
            this(obj.optDouble("price", 0.0), obj, seatId, bidId, currency)

    val id: String?
        get() = obj?.optString("id")

    /** The bid's "burl" with the auction macros filled in, or null when it has none. */
    fun createBillingUrl(price: Double): String? {
        val url = obj?.optString("burl")
        return if (url.isNullOrEmpty()) null else BiddingDeviceInfo.replaceAuctionMacros(url, price, 0, this)
    }
}
