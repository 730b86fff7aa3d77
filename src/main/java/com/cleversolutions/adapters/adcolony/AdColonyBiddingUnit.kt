/*
 * Builds a JSON bid request for one AdColony zone, posts it to the AdColony bid endpoint, and
 * turns a winning response into a banner or interstitial agent. bid writes the request by hand
 * into a StringBuilder, using device, app and consent values held by the base BiddingUnit together
 * with the adapter's collected signals and ids. onBidResponse lets updateBid parse the reply and
 * fails with code 204 when no bid results. After a bid, initAgent creates the agent for the unit's
 * type and passes along the held markup.
 */
package com.cleversolutions.adapters.adcolony

import android.content.Context
import android.os.Build
import android.security.NetworkSecurityPolicy
import com.adcolony.sdk.AdColony
import com.cleversolutions.adapters.AdColonyAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

class AdColonyBiddingUnit(type: Int, data: MediationInfo,
                          private val zoneId: String, private val adapter: AdColonyAdapter, private val size: AdSize?)
    : BiddingUnit(type, data, true) {

    /**
     * 1 when the app permits no cleartext traffic, so only secure content may load. Any failure
     * reading the policy, or SDK levels below M, yields 0.
     */
    private val secureOnly: Int = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted) 1 else 0
    } catch (ex: Throwable) { 0 }

    override fun bid(context: Context, testMode: Int, adSettings: AdsSettings, floor: String) {
        // An empty IP address ends the bid before anything is built, because the request must
        // carry a device ip.
        if (ipV4.isEmpty()) {
            return onBidRequestFailed("Ip Address can not be null -- "
                    + "GDPR Consent opt-out may cause this")
        }

        // A fresh id is made for each bid and used both as the request id and as the id of the
        // single impression.
        auctionId = UUID.randomUUID().toString()
        val bundle = context.packageName
        // COPPA is flagged only when taggedAudience equals 1; every other value writes 0.
        val coppa = if (adSettings.taggedAudience == 1) 1 else 0
        val conType = getNetworkConnectId(context)
        val lang = Locale.getDefault().language
        val screenSize = getScreenSizePxl(context)

        val json = StringBuilder(2048).append("{")
        json.append("\"id\":\"").append(auctionId).append("\",")

        json.append("\"imp\":[{")
        json.append("\"id\":\"").append(auctionId).append("\",")
        // The floor string is written without quotes, so it must already be a valid JSON number.
        json.append("\"bidfloor\":").append(floor).append(",")
        json.append("\"bidfloorcur\":\"USD\",")

        // A null size means a full-screen format, which is described as a video impression at the
        // screen size in pixels.
        if (size == null) {
            json.append("\"video\": {")
            json.append("\"w\":").append(screenSize.x).append(",")
            json.append("\"h\":").append(screenSize.y).append(",")
            json.append("\"battr\":[],")
            json.append("\"mimes\":[\"video/mp4\"],")
            json.append("\"minduration\":5,")
            json.append("\"maxduration\":60,")
            json.append("\"linearity\":1},") // Linear placement
        }
        else {
            val height = size.height
            // Each height maps to the largest fixed size that fits: 250 or more gives 300x250, 90
            // to 249 gives 728x90, 50 to 89 gives 320x50, and anything below 50 fails the bid. For
            // example, a height of 100 asks for 728x90.
            when {
                height > 249 -> json.append("\"banner\": {\"h\":250,\"w\":300,")
                height > 89 -> json.append("\"banner\": {\"h\":90,\"w\":728,")
                height > 49 -> json.append("\"banner\": {\"h\":50,\"w\":320,")
                else -> return onBidRequestFailed("NOT SUPPORTED AD FORMAT")
            }

            json.append("\"battr\":[],")
            json.append("\"mimes\":[\"text/html\",\"text/javascript\",\"image/gif\",")
                    .append("\"image/png\",\"image/jpeg\"]")
            json.append("},") // END banner
        }

        // The value written as "secure" is 1 when no cleartext traffic is permitted.
        json.append("\"secure\":").append(secureOnly).append(",")
        json.append("\"ext\":{")
        json.append("\"adc_data\":\"").append(adapter.collectedSignals).append("\",")
        json.append("\"adc_zone_id\":\"").append(zoneId).append("\",")
        json.append("\"adc_app_id\":\"").append(adapter.appID).append("\"}")
        json.append("}],") // END imp

        json.append("\"app\":{")
        json.append("\"id\":\"").append(adapter.appID).append("\",")
        json.append("\"name\":\"").append(appName).append("\",")
        // appCategories is inserted raw between two fields, so it must be empty or end with its
        // own comma. blockedAdCategories below follows the same rule.
        json.append(appCategories)
        json.append("\"bundle\":\"").append(bundle).append("\",")
        json.append("\"storeurl\":\"https://play.google.com/store/apps/details?id=")
                .append(bundle).append("\",")

        json.append("\"publisher\":{") // App Publisher
        json.append("\"id\":\"").append(adapter.appPublisherId).append("\"")
        json.append("}") // END App Publisher
        json.append("},") // END app

        json.append("\"device\":{")
        json.append("\"ua\":\"").append(deviceUserAgent).append("\",")
        // deviceGEO, and userTargeting further down, are written without quotes and must already
        // be JSON values.
        json.append("\"geo\":").append(deviceGEO).append(",")
        json.append("\"dnt\":0,")
        json.append("\"ip\":\"").append(ipV4).append("\",")
        json.append("\"ifa\":\"").append(advertId).append("\",")
        json.append("\"carrier\":\"").append(networkOperatorName).append("\",")
        json.append("\"make\":\"").append(deviceMake).append("\",")
        json.append("\"model\":\"").append(deviceModel).append("\",")
        json.append("\"os\":\"android\",")
        json.append("\"osv\":\"").append(osVersion).append("\",")
        json.append("\"w\":").append(screenSize.x).append(",")
        json.append("\"h\":").append(screenSize.y).append(",")
        json.append("\"language\":\"").append(lang).append("\",")
        json.append("\"devicetype\":").append(deviceType).append(",")
        json.append("\"connectiontype\":").append(conType)
        json.append("},") // END device

        json.append("\"regs\":{")
        json.append("\"coppa\":").append(coppa)
        json.append("},")

        json.append("\"user\":").append(userTargeting).append(",")
        // In OpenRTB, auction type 2 denotes a second-price auction.
        json.append("\"at\":2,")
        // optional Currency types in ISO-4217 format
        // we only allow response in USD
        json.append("\"cur\":[\"USD\"],")

        json.append(blockedAdCategories)

        json.append("\"displaymanagerver\":\"").append(AdColony.getSDKVersion()).append("\",")
        // tmax is the bidder's time limit in milliseconds. test is written last and has no
        // trailing comma before the closing brace.
        json.append("\"tmax\":2000,")
        json.append("\"test\":").append(testMode)

        json.append("}") // END request

        // The adapter's sspId is appended as the ssp_id query value.
        processPOSTRequest("https://rtb.adcolony.com/bid_request?ssp_id=" + adapter.sspId, json.toString())
    }

    override fun initAgent(): MediationAgent {
        // Type 1 builds a banner agent, 2 a non-rewarded interstitial agent and 4 a rewarded one;
        // any other type throws NotImplementedError.
        return when (type) {
            1 -> AdColonyBannerAgent(zoneId, adMarkup)
            2 -> AdColonyInterstitialAgent(zoneId, false, adMarkup)
            4 -> AdColonyInterstitialAgent(zoneId, true, adMarkup)
            else -> throw NotImplementedError()
        }
    }

    override fun onBidResponse(response: JSONObject) {
        updateBid(response)
        // When updateBid yields no bid, the nbr field is turned into a message. optInt gives 0 if
        // the field is absent.
        if (bid == null)
            return onBidRequestFailed(BiddingError(204,
                getNoBidReasonMessage(response.optInt("nbr")), response))
        super.onBidResponse(response)
    }
}
