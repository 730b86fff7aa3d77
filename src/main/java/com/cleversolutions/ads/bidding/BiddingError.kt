package com.cleversolutions.ads.bidding

import org.json.JSONObject

/** A failed bid or notice: the HTTP or network code (204 no bid), its message and the response, if any. */
class BiddingError(private val code: Int, private val message: String?, private val response: JSONObject? = null) {
    fun getCode() = code

    fun getMessage() = message ?: ""

    fun getResponse() = response
}
