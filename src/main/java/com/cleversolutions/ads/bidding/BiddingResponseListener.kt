/*
 * Carries the result of a bid request: the parsed JSON answer, or a BiddingError.
 */
package com.cleversolutions.ads.bidding

import org.json.JSONObject

interface BiddingResponseListener {
    fun onBidResponse(response: JSONObject)

    fun onBidRequestFailed(error: BiddingError)
}
