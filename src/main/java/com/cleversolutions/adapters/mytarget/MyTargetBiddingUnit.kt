/*
 * Runs one bidding round for a MyTarget placement. bid assembles a JSON request by hand from the
 * tag id, the ad type and the device and app data inherited from BiddingUnit, then posts it to
 * BIDDING_URL. onBidResponse keeps the reply only when its bid has an id, and that id is what
 * adMarkup hands to the agent that initAgent picks. Winning takes two steps: sendWinNotice only
 * stores the billing URL, and a later sendPendingWinNotice sends it once.
 */
package com.cleversolutions.adapters.mytarget

import android.content.Context
import android.graphics.Point
import com.cleversolutions.adapters.MyTargetAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

/**
 * Bidding procedure for MyTarget ADN
 */
class MyTargetBiddingUnit(
    adType: Int,
    data: MediationInfo,
    private val tagId: Int,
    private val adSize: AdSize?,
    private val adapter: MyTargetAdapter
) : BiddingUnit(adType, data, true) {

    /**
     * Billing URL of the last won bid, held until sendPendingWinNotice sends it; null when nothing
     * is pending.
     */
    private var winNoticeUrl: String? = null

    /**
     * Clears the field before the GET so each win is notified at most once; a second call, or a
     * call before any win, does nothing.
     */
    fun sendPendingWinNotice() {
        winNoticeUrl?.let {
            winNoticeUrl = null
            processGETRequest(it, null)
        }
    }

    override fun bid(context: Context, test: Int, adSettings: AdsSettings, floor: String) {
        // Checked before anything else, so without an IPv4 address no request is built or sent and
        // the stored notice is left as it was.
        if (ipV4.isEmpty()) {
            onBidRequestFailed("Ip Address can not be null -- GDPR Consent opt-out may cause this")
            return
        }
        // Drops a notice left from an earlier auction so sendPendingWinNotice cannot bill a bid
        // that this round replaces.
        winNoticeUrl = null
        // A fresh id for each call, used as the request id, the impression id and, for video, the
        // companion ad id.
        auctionId = UUID.randomUUID().toString()
        val bundleName = context.packageName
        val connectionType: Int = getNetworkConnectId(context)
        val screenSize: Point = getScreenSizePxl(context)
        // JSONObject.put returns the same object, so user is userTargeting itself with id and ext
        // set, overwriting any earlier values under those keys.
        val user = userTargeting.put("id", advertId)
            .put("ext", JSONObject().put("buyeruid", adapter.bidToken))
        val locale = Locale.getDefault().toString()
        val message = StringBuilder(2048)
        message.append("{\"id\":\"").append(auctionId).append("\",")
                .append("\"imp\":[{")
                .append("\"id\":\"").append(auctionId).append("\",")
                .append("\"bidfloor\":").append(floor).append(",")
                .append("\"bidfloorcur\":\"USD\",")
                .append("\"tagid\":\"").append(tagId).append("\",")
        when (type) {
            // Banner
            1 -> {
                // Each early return in this when only abandons the local message; nothing is
                // posted for that call.
                if (adSize == null) {
                    onBidRequestFailed("Not supported ad format")
                    return
                }
                // Height picks a fixed size: 250 or more gives 300x250, 90 to 249 gives 728x90, 50
                // to 89 gives 320x50, so a height of 100 is sent as 728x90 and a height of 40
                // fails.
                message.append(
                    when {
                        adSize.height > 249 -> "\"banner\": {\"h\":250,\"w\":300},"
                        adSize.height > 89 -> "\"banner\": {\"h\":90,\"w\":728},"
                        adSize.height > 49 -> "\"banner\": {\"h\":50,\"w\":320},"
                        else -> {
                            onBidRequestFailed("Not supported ad format")
                            return
                        }
                    }
                )
            }
            // Interstitial
            2 -> {
                message.append(
                    "\"banner\": {\"pos\":7}, \"instl\":1,"
                )
            }
            // Rewarded video
            4 -> {
                // The video width and height are the screen size in pixels from getScreenSizePxl,
                // while the companion slot keeps its own fixed 240x400.
                message.append("\"video\":{")
                    .append("\"mimes\":[\"video/mp4\"],")
                    .append("\"minduration\":0,")
                    .append("\"maxduration\":60,")
                    .append("\"protocols\":[3,4],")
                    .append("\"w\":").append(screenSize.x).append(",")
                    .append("\"h\":").append(screenSize.y).append(",")
                    .append("\"skip\":0,")
                    .append("\"pos\":7,")
                    .append("\"companionad\":[{")
                    .append("\"id\":\"").append(auctionId).append("\",")
                    .append("\"w\":240,")
                    .append("\"h\":400,")
                    .append("\"btype\":[4],")
                    .append("\"pos\":4}]")
                    .append("},")
            }
            else -> {
                onBidRequestFailed("Not supported ad format")
                return
            }
        }
        // Every type branch ends its fragment with a comma, so secure is the last field and closes
        // the impression; appCategories and blockedAdCategories below are spliced in raw, so the
        // JSON stays valid only if each is empty or a field list ending with a comma.
        message.append("\"secure\":0").append("}],")
            .append("\"app\":{")
            .append("\"id\":\"").append(adapter.appID).append("\",")
            .append("\"name\":\"").append(appName).append("\",")
            .append("\"bundle\":\"").append(bundleName).append("\",")
            .append(appCategories).append("\"storeurl\":\"https://play.google.com/store/apps/details?id=$bundleName\",")
            .append("\"ver\":\"").append(appVersion).append("\"")
            .append("},")
            .append("\"device\":{")
            .append("\"ua\":\"").append(deviceUserAgent).append("\",")
            .append("\"geo\":").append(deviceGEO).append(",")
            .append("\"lmt\":0,")
            .append("\"ip\":\"").append(ipV4).append("\",")
            .append("\"ifa\":\"").append(advertId).append("\",")
            .append("\"carrier\":\"").append(networkOperatorName).append("\",")
            .append("\"make\":\"").append(deviceMake).append("\",")
            .append("\"model\":\"").append(deviceModel).append("\",")
            .append("\"os\":\"Android\",")
            .append("\"osv\":\"").append(osVersion).append("\",")
            .append("\"w\":").append(screenSize.x).append(",")
            .append("\"h\":").append(screenSize.y).append(",")
            .append("\"language\":\"").append(locale).append("\",")
            .append("\"devicetype\":").append(deviceType).append(",")
            .append("\"connectiontype\":").append(connectionType)
            .append("},")
            .append("\"user\":").append(user).append(",")
            .append("\"at\":2,")
            .append(blockedAdCategories)
            .append("\"ext\":{\"pid\": ").append(adapter.sspId).append("},")
            .append("\"cur\":[\"USD\"],")
            .append("\"tmax\":").append(2000).append(",")
            .append("\"test\":").append(test)
            .append("}")
        // Only types 1, 2 and 4 reach this post; every other type returned above.
        processPOSTRequest(BIDDING_URL, message.toString())
    }

    /**
     * The bid id, not ad content, is exposed as markup; it stays null until updateBid has stored a
     * bid.
     */
    override val adMarkup: String? get() {
        return bid?.id
    }

    /**
     * Uses the same type codes as bid; any other type throws, though bid never posts a request for
     * one.
     */
    override fun initAgent(): MediationAgent {
        return when (type) {
            1 -> MyTargetBannerAgent(tagId, this)
            2 -> MyTargetInterstitialAgent(tagId, this)
            4 -> MyTargetVideoAgent(tagId, this)
            else -> throw NotImplementedError()
        }
    }

    /**
     * updateBid runs first so bid reflects this response; a missing or empty bid id is reported as
     * error 204 with the response attached, and only otherwise does the base class handle it.
     */
    override fun onBidResponse(response: JSONObject) {
        updateBid(response)
        if (bid?.id.isNullOrEmpty()) {
            onBidRequestFailed(BiddingError(204, "Bid ID is empty", response))
        } else {
            super.onBidResponse(response)
        }
    }

    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        // Only stores the URL built from the clearing price and sends nothing; with no stored bid
        // the field becomes null and a later sendPendingWinNotice does nothing.
        winNoticeUrl = bid?.createBillingUrl(price)
        super.sendWinNotice(price, listener)
    }

    companion object {
        private const val BIDDING_URL = "https://ad.mail.ru/api/bid"

    }
}
