/*
 * Tracks one bidder through an auction: beginRequest starts the clock, and a bid arrives either as
 * a loaded agent (onLoaded) or as an HTTP answer (onBidResponse). Each outcome goes back to the
 * auction through the weakly held manager. A failure sets a retry delay that isRequestAllowed
 * checks, and a bid lasts one hour from setExpiredDelay. Win and loss notices go out as GET
 * requests with the auction macros filled in. Each HTTP request runs on a new thread, and its
 * result is posted to the CASHandler thread.
 */
package com.cleversolutions.ads.bidding

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.adTypeOf
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.bidding.BiddingAuction
import com.cleversolutions.internal.bidding.BiddingDeviceInfo
import com.cleversolutions.internal.mediation.AgentLoadListener
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.RequestUnit
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * One network's bidder for one ad type (1 banner, 2 interstitial, 4 rewarded). A bid either comes from
 * loading the agent (isRTB false) or from an OpenRTB request (isRTB true); the agent that shows the won
 * ad comes from initAgent. Request status as for agents: 0 bid, 1 idle, 2 bidding, 3 failed, 4 timed out.
 */
abstract class BiddingUnit(val type: Int, val data: MediationInfo, isRTB: Boolean) :
    RequestUnit, AgentLoadListener, BiddingResponseListener, AdStatusHandler {

    /**
     * Held weakly so the unit does not keep its auction alive; once the auction is collected,
     * every report back to it is skipped.
     */
    internal var manager: WeakReference<BiddingAuction?>? = null
    var agent: MediationAgent? = null
    var bannerSize: AdSize? = null
    open var demandSource: String = data.net
    var bid: BidResponse? = null
        set(value) {
            field = value
            // Clearing the bid leaves lastBidPrice alone; for example, a 2.5 bid followed by
            // resetBid gives getCpm 0.0 and getLastPrice 2.5.
            if (value != null) lastBidPrice = value.price
        }
    /**
     * updateBid passes this to parseBidResponse when it builds the bid.
     */
    protected var auctionId = ""
    override var priceAccuracy = 0
    private var lastBidPrice = 0.0
    /**
     * Starts at 1 (idle); beginRequest, the timeout and the success and failure paths move it
     * through the codes in the class comment.
     */
    private var reqStatus = 1
    private var requestTime = 0L
    /**
     * The time from beginRequest to success or failure; a timeout leaves it unchanged.
     */
    private var responseTime = 0L
    /**
     * Set only by onRequestFailed; its start value of zero allows a request at once.
     */
    private var nextRequestTime = 0L
    /**
     * Zero until setExpiredDelay is called, so a unit counts as expired until then.
     */
    private var expiresAt = 0L
    private var message: String? = null

    override val adType: AdType
        get() = adTypeOf(type)
    override val identifier: String
        get() = data.identifier
    override val error: String?
        get() = message
    override val status: String
        get() = if (isAdCached()) "Bid ${getCpm()}" else message ?: ""

    val isExpired: Boolean
        get() = System.currentTimeMillis() > expiresAt
    val isRequestAllowed: Boolean
        get() = System.currentTimeMillis() >= nextRequestTime

    override fun getNetwork(): String = data.net

    override fun getCpm(): Double = bid?.price ?: 0.0

    override fun getVersionInfo(): String = agent?.getVersionInfo() ?: ""

    override fun isAdCached(): Boolean = bid != null

    override fun toggleIgnoreMode() {}

    /** The price of the last bid, kept after the bid is reset. */
    fun getLastPrice() = lastBidPrice

    fun getCurrStatus() = reqStatus

    fun getLastResponseTime() = responseTime

    /** The markup an agent loads the won ad with: the bid's "adm". */
    open val adMarkup: String?
        get() = bid?.obj?.optString("adm")

    abstract fun bid(context: Context, test: Int, settings: AdsSettings, floor: String)

    abstract fun initAgent(): MediationAgent

    /** Makes the agent this unit's and binds it to the auction that logs for it. */
    fun initAgent(agent: MediationAgent, manager: MediationLogger?) {
        this.agent = agent
        agent.initManager(manager, data, type)
        // The agent gets the bid price at this moment; a later change to the bid is not passed on
        // here.
        agent.price = getCpm()
        agent.priceAccuracy = priceAccuracy
        val size = bannerSize
        // Only banner agents get the size, and only when this unit was given a banner size.
        if (size != null && agent is MediationBannerAgent) agent.size = size
    }

    /**
     * Binds the agent to the auction if it is still alive, or to no logger if it has been
     * collected.
     */
    fun initAgentOnBidRequest(agent: MediationAgent) = initAgent(agent, manager?.get())

    /**
     * The agent's onLoaded then counts as this unit's bid success, and its onFailedToLoad does
     * nothing here.
     */
    fun setSelfLoadListenerFor(agent: MediationAgent) = agent.setLoadListener(this)

    open fun onConnectingMediation(data: MediationInfo) {}

    open fun resetBid() {
        bid = null
    }

    /** A bid, or its loaded ad, expires one hour after this call. */
    fun setExpiredDelay() {
        expiresAt = System.currentTimeMillis() + 3600000L
    }

    override fun beginRequest() {
        reqStatus = 2
        // onRequestSuccess and onRequestFailed measure responseTime from this timestamp.
        requestTime = System.currentTimeMillis()
    }

    /** A late bid still counts when it comes. */
    override fun onRequestTimeout() {
        // Sets no retry delay and no responseTime; the auction is told with code 0.
        reqStatus = 4
        manager?.get()?.onBidFailed(this, BiddingError(0, "Timeout"))
    }

    fun onRequestFailed(delayMillis: Long, status: Int) {
        reqStatus = status
        responseTime = System.currentTimeMillis() - requestTime
        // For example, a failure at time T with the default 10000 ms keeps isRequestAllowed false
        // until T plus 10 s.
        nextRequestTime = System.currentTimeMillis() + delayMillis
    }

    fun onRequestSuccess() {
        // The bid is not touched here, so the auction sees in onBidSuccess whatever bid was set
        // before this call.
        reqStatus = 0
        responseTime = System.currentTimeMillis() - requestTime
        manager?.get()?.onBidSuccess(this)
    }

    /**
     * Code 0 marks a failure that has no HTTP status.
     */
    fun onBidRequestFailed(message: String) = onBidRequestFailed(BiddingError(0, message))

    /**
     * Listener failures use the default wait of 10 s before the next request.
     */
    override fun onBidRequestFailed(error: BiddingError) = onBidRequestFailed(error, 10000L)

    fun onBidRequestFailed(error: BiddingError, delayMillis: Long) {
        // The message is stored for error and status before the auction is told.
        message = error.getMessage()
        onRequestFailed(delayMillis, 3)
        manager?.get()?.onBidFailed(this, error)
    }

    /**
     * The body is not parsed into a bid here; updateBid does that.
     */
    override fun onBidResponse(response: JSONObject) = onRequestSuccess()

    override fun onLoaded(agent: MediationAgent) = onRequestSuccess()

    override fun onFailedToLoad(agent: MediationAgent) {}

    /** Sends the bid's "nurl", if any, with the auction macros filled in. */
    open fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        val bid = bid
        val url = bid?.obj?.optString("nurl")
        // Without a bid or a "nurl", the listener still gets success, with an empty object.
        if (bid == null || url.isNullOrEmpty()) listener.onBidResponse(JSONObject())
        else processGETRequest(BiddingDeviceInfo.replaceAuctionMacros(url, price, 0, bid), listener)
    }

    /** Sends the bid's "lurl", if any, and drops the bid. */
    open fun sendLossNotice(reason: Int, price: Double) {
        // Without a bid there is nothing to send or drop.
        val bid = bid ?: return
        val url = bid.obj?.optString("lurl")
        if (!url.isNullOrEmpty())
            // The loss notice has no listener, so its result goes unread.
            processGETRequest(BiddingDeviceInfo.replaceAuctionMacros(url, price, reason, bid), null)
        // The bid is dropped at once, not when the notice answers.
        resetBid()
    }

    fun updateBid(response: JSONObject) {
        // Setting the bid through its setter also updates lastBidPrice whenever the parsed bid is
        // not null.
        bid = BiddingDeviceInfo.parseBidResponse(response, auctionId)
    }

    /** OpenRTB no-bid reason codes. */
    fun getNoBidReasonMessage(reason: Int) = when (reason) {
        1 -> "Technical error"
        2 -> "Invalid request"
        3 -> "Known web spider"
        4 -> "Suspected non-human traffic"
        5 -> "Cloud, data center or proxy IP"
        6 -> "Unsupported device"
        7 -> "Blocked publisher or site"
        8 -> "Unmatched user"
        else -> "No bid"
    }

    /** Answers onBidResponse on 200 with the JSON body, else onBidRequestFailed (204: no bid). */
    fun processPOSTRequest(url: String, body: String) = sendRequest(url, body, this)

    /** Any 2xx answers the listener's onBidResponse with an empty object. */
    fun processGETRequest(url: String, listener: BiddingResponseListener?) = sendRequest(url, null, listener)

    private fun sendRequest(url: String, body: String?, listener: BiddingResponseListener?) {
        // A new thread for each request keeps the blocking connection off the caller's thread.
        thread {
            var response: JSONObject? = null
            var error = BiddingError(0, "No response")
            try {
                val connection = URL(serviceUrl(url)).openConnection() as HttpURLConnection
                // Both the connect and the read give up after 10 s, and a timeout ends in the
                // catch as a failure.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // A body makes the request a JSON POST; without a body it is a plain GET.
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val code = connection.responseCode
                // A POST needs exactly 200 and a JSON body, so 204 gives error 204 "No bid", while
                // a GET takes any 2xx, 204 included, as success.
                if (body != null && code == 200)
                    response = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                else if (body == null && code in 200..299)
                    response = JSONObject()
                else
                    error = BiddingError(code, if (code == 204) "No bid" else connection.responseMessage)
                connection.disconnect()
            } catch (e: Throwable) {
                // Connection errors and a body that is not valid JSON both end here with code 0.
                error = BiddingError(0, e.toString())
            }
            val result = response
            // The listener is called on the CASHandler thread with either the result or the error.
            CASHandler.post {
                if (result != null) listener?.onBidResponse(result) else listener?.onBidRequestFailed(error)
            }
        }
    }

    /** The system property "ads.service.url", when set, replaces the scheme and host; path and query stay. */
    private fun serviceUrl(url: String): String {
        val service = System.getProperty("ads.service.url")
        // For example, a property "X/" and a url whose path and query are "/bid?x=1" give
        // "X/bid?x=1", since URL.file is the path with its query.
        return if (service.isNullOrEmpty()) url else service.trimEnd('/') + URL(url).file
    }

    /**
     * These are read from BiddingDeviceInfo at each access and are protected, so only subclasses
     * read them.
     */
    protected val ipV4: String
        get() = BiddingDeviceInfo.ipAddress
    protected val advertId: String
        get() = BiddingDeviceInfo.advertisingId
    protected val appName: String
        get() = BiddingDeviceInfo.appName
    protected val appVersion: String
        get() = BiddingDeviceInfo.appVersion
    protected val appCategories: String
        get() = BiddingDeviceInfo.appCategories
    protected val blockedAdCategories: String
        get() = BiddingDeviceInfo.blockedAdCategories
    protected val deviceUserAgent: String
        get() = BiddingDeviceInfo.userAgent
    protected val deviceGEO: JSONObject
        get() = BiddingDeviceInfo.location
    protected val userTargeting: JSONObject
        get() = BiddingDeviceInfo.targeting
    protected val networkOperatorName: String
        get() = BiddingDeviceInfo.networkOperator
    protected val deviceMake: String
        get() = BiddingDeviceInfo.brand
    protected val deviceModel: String
        get() = BiddingDeviceInfo.model
    protected val osVersion: String
        get() = BiddingDeviceInfo.osVersion
    protected val deviceType: Int
        get() = BiddingDeviceInfo.screenLayoutClass

    protected fun getNetworkConnectId(context: Context) = BiddingDeviceInfo.getNetworkClass(context)

    protected fun getScreenSizePxl(context: Context) = BiddingDeviceInfo.getOrientedScreenSize(context)

    /**
     * The same eCPM lookup that MediationAdapter.bind uses to price waterfall agents.
     */
    protected fun findNetworkECPM(net: String, type: Int) = BiddingDeviceInfo.getNetworkEcpm(net, type)
}
