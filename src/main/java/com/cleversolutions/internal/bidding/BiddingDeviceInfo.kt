/*
 * Collects device, app, network and targeting values for bid requests into one shared object, and
 * turns bid responses into results and URLs. Brand, model and OS version are read once when the
 * object is created. The other device fields stay empty or zero until applyRemoteData runs. That
 * method refreshes the remote-derived fields on every call, but it loads the user agent, screen
 * size, advertising id, operator and IP only on its first call. getNetworkClass keeps its result
 * for one minute in shared fields, and parseBidResponse and replaceAuctionMacros work together on
 * the chosen bid.
 */
package com.cleversolutions.internal.bidding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.webkit.WebSettings
import androidx.core.app.ActivityCompat
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.Logcat
import com.cleversolutions.internal.SettingsManager
import com.cleversolutions.internal.mediation.AdapterManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.json.JSONArray
import org.json.JSONObject
import java.net.NetworkInterface
import java.net.URLEncoder
import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Collections
import java.util.Locale

object BiddingDeviceInfo {

    /**
     * Ad types 1, 2 and 4 read eCPM slots 0, 1 and 2, and any other type returns 1.0 at once. A
     * missing adapter or a non-positive value falls back to the AdMob value, and AdMob itself
     * falls back to 1.0, so the recursion is at most one level deep. Example: net "X" with typeAd
     * 4 and slot 2 at 0 falls back to AdMob; if AdMob's slot 2 is 0.5, the result is 0.5.
     */
    fun getNetworkEcpm(net: String, typeAd: Int): Double {
        val record = AdapterManager.getAdapter(net)
        if (record != null) {
            val result = when (typeAd) {
                1 -> record.adTypeECPM[0]
                2 -> record.adTypeECPM[1]
                4 -> record.adTypeECPM[2]
                else -> return 1.0
            }
            if (result > 0.0f) return result.toDouble()
        }
        if (net == "AdMob") return 1.0
        return getNetworkEcpm("AdMob", typeAd)
    }

    var osVersion: String
        private set
    var brand: String
        private set
    var model: String
        private set
    /**
     * Stays 1 until display metrics load, then becomes 4, or 5 for an extra-large layout at one of
     * the listed densities; it goes back to 1 if reading the metrics fails.
     */
    var screenLayoutClass = 1
        private set
    var advertisingId = ""
    var ipAddress = ""
    var appName = ""
    var appVersion = ""
        private set
    /**
     * Both category fields hold a ready JSON fragment with a trailing comma, or an empty string,
     * for splicing into request text.
     */
    var appCategories = ""
        private set
    var blockedAdCategories = ""
        private set
    /**
     * Holds the URL-encoded operator name, which is set only on GSM phones.
     */
    var networkOperator = ""
        private set
    var userAgent = ""
        private set
    /**
     * Stays null until remote data sets it, and null makes every privacy flag getter return 1.
     */
    private var privacyRegulation: String? = null
    /**
     * Guards the one-time part of applyRemoteData.
     */
    private var initialized = false
    private var networkClass = 0
    /**
     * Holds the time in milliseconds of the last getNetworkClass lookup, which drives its
     * 60-second cache.
     */
    private var networkCheckTime = 0L
    /**
     * Both sides are in pixels and independent of orientation; they stay 0 until metrics load or
     * after a failure.
     */
    private var shortSide = 0
    private var longSide = 0
    /**
     * Builds a new object on every read. It is empty when no location is set; otherwise it has
     * lat, lon, accuracy and type 1.
     */
    val location: JSONObject get() {
        val data = JSONObject()
        CAS.targetingOptions.location?.let {
            data.put("lat", it.latitude)
                    .put("lon", it.longitude)
                    .put("accuracy", it.accuracy)
                    .put("type", 1)
        }
        return data
    }
    val targeting: JSONObject
        get() {
            val data = JSONObject()
            val ops = CAS.targetingOptions
            // The year of birth is the current year minus age, so age 30 gives the current year
            // minus 30; age 0 or below adds no yob. Gender 1 gives "M", 2 gives "F", and any other
            // value adds nothing.
            if (ops.age > 0) {
                val cal = Calendar.getInstance()
                data.put("yob", cal.get(Calendar.YEAR) - ops.age)
            }
            when (ops.gender) {
                1 -> data.put("gender", "M")
                2 -> data.put("gender", "F")
                else -> {
                }
            }
            return data
        }

    /**
     * Any Build read that fails is logged and leaves an empty string, so these non-null fields
     * always get a value.
     */
    init {
        brand = try {
            Build.BRAND
        } catch (t: Exception) {
            Logcat.e("Get device Brand", t)
            ""
        }
        model = try {
            Build.MODEL
        } catch (t: Exception) {
            Logcat.e("Get device Model", t)
            ""
        }
        osVersion = try {
            Build.VERSION.RELEASE
        } catch (t: Exception) {
            Logcat.e("Get OS Version", t)
            ""
        }
    }

    private fun loadDisplayMetrics(context: Context) {
        try {
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            val widthPixels = displayMetrics.widthPixels
            val heightPixels = displayMetrics.heightPixels
            // Sorting the sides lets getOrientedScreenSize rebuild width and height for the
            // current orientation later. Example: 1080 by 1920 stores short 1080 and long 1920.
            if (widthPixels < heightPixels) {
                longSide = heightPixels
                shortSide = widthPixels
            } else {
                longSide = widthPixels
                shortSide = heightPixels
            }
            // If the layout read fails here, the sides already stored are kept and
            // screenLayoutClass is left as it was.
            try {
                val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
                val isTV = size == Configuration.SCREENLAYOUT_SIZE_XLARGE &&
                        (displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT ||
                                displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
                                displayMetrics.densityDpi == DisplayMetrics.DENSITY_TV ||
                                displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
                screenLayoutClass = if (isTV) 5 else 4
            } catch (tx: Throwable) {
                Logcat.e("Get Screen config metrics", tx)
            }
        } catch (t: Throwable) {
            screenLayoutClass = 1
            longSide = 0
            shortSide = 0
            Logcat.e("Get Display metrics", t)
        }
    }

    /**
     * Returns 1 or 0 instead of a Boolean, and any error counts as not granted.
     */
    fun hasExternalStoragePermission(context: Context): Int {
        return try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                1 else 0
        } catch (t: Throwable) {
            Logcat.e("Check External storage permission", t)
            0
        }
    }

    fun getOrientedScreenSize(context: Context) =
            try {
                // Portrait puts the short side first as the width. Any other orientation, or an
                // error, gives the landscape order, and before the metrics load the result is (0,
                // 0).
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    Point(shortSide, longSide)
                else Point(longSide, shortSide)
            } catch (t: Throwable) {
                Logcat.e("Get screen orientation", t)
                Point(longSide, shortSide)
            }

    fun getNetworkClass(context: Context): Int {
        val time = System.currentTimeMillis()
        // Within 60,000 ms of the last stamp, the stored class is returned with no system calls.
        // The stamp is set before the lookup, so calls in that minute return the stored
        // networkClass even after a failed lookup.
        if (networkCheckTime > time - 60_000) return networkClass
        return try {
            networkCheckTime = time
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network the `!!` throws, and the catch below returns 0.
            val ni = cm.activeNetworkInfo!!
            // Wi-Fi gives 2. For cellular, GPRS/EDGE/CDMA/1xRTT/iDEN give 4, the UMTS, EVDO and
            // HSPA family gives 5, LTE gives 6 and any other type gives 3.
            if (ni.type == ConnectivityManager.TYPE_WIFI) {
                networkClass = 2
                2
            } else {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                networkClass = when (tm.networkType) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN
                    -> 4
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA
                    -> 5
                    TelephonyManager.NETWORK_TYPE_LTE
                    -> 6
                    else -> 3
                }
                networkClass
            }
        } catch (t: Exception) {
            Logcat.e("Get network class", t)
            0
        }
    }

    fun getNetworkVersion(net: String): String {
        return try {
            // A missing adapter or any error gives an empty string.
            AdapterManager.getAdapter(net)?.getVersionAndVerify() ?: ""
        } catch (t: Throwable) {
            ""
        }
    }

    /**
     * Scans every seatbid's bid array in order and returns the first bid whose impid equals
     * auctionId. It carries that seatbid's seat and the top-level bidid and currency, which
     * defaults to "USD". A missing "seatbid" or "bid" array throws, is logged and gives null, and
     * no match also gives null.
     */
    fun parseBidResponse(obj: JSONObject, auctionId: String): BidResponse? {
        try {
            val seatBids = obj.getJSONArray("seatbid")
            var index = 0
            val indexCount = seatBids.length()
            while (index < indexCount) {
                val seatBid = seatBids.getJSONObject(index++)
                val bids = seatBid.getJSONArray("bid")
                var bid: JSONObject
                var i = 0
                val count = bids.length()
                while (i < count) {
                    bid = bids.getJSONObject(i++)
                    if (bid.optString("impid") == auctionId) {
                        return BidResponse(bid,
                                seatBid.optString("seat"),
                                obj.optString("bidid"),
                                obj.optString("cur", "USD"))
                    }
                }
            }
        } catch (e: Exception) {
            Logcat.e("Create bid response", e)
        }
        return null
    }

    fun replaceAuctionMacros(url: String, clearingPrice: Double, win: Int, response: BidResponse): String {
        val obj = response.obj
        val impid = obj?.optString("impid") ?: ""
        // Uses up to seven decimals and always '.' as the separator whatever the device locale, so
        // 0.5 prints as "0.5".
        val format = DecimalFormat("0.#######",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH))
        // Both the auction id and impression id macros get the bid's impid. MBR is the clearing
        // price divided by the bid price, where a bid price below 0.00001 counts as 1.0: clearing
        // 1.5 over a bid of 2.0 gives "0.75". win goes into AUCTION_LOSS as a plain integer.
        return url.replace("\${AUCTION_ID}", impid)
                .replace("\${AUCTION_IMP_ID}", impid)
                .replace("\${AUCTION_BID_ID}", response.bidId)
                .replace("\${AUCTION_SEAT_ID}", response.seatId)
                .replace("\${AUCTION_AD_ID}", response.obj?.optString("adid") ?: "")
                .replace("\${AUCTION_CURRENCY}", response.currency)
                .replace("\${AUCTION_PRICE}", format.format(clearingPrice))
                .replace("\${AUCTION_MBR}", format.format(clearingPrice / if (response.price < 0.00001) 1.0 else response.price))
                .replace("\${AUCTION_LOSS}", String.format(Locale.ENGLISH, "%d", win))
    }

    /**
     * Each of the length characters is drawn by SecureRandom from 36 lowercase letters and digits,
     * and a length of 0 gives "".
     */
    fun generateRandomId(length: Int): String {
        val allowedChars = ('a'..'z') + ('0'..'9')
        val random = SecureRandom()
        val bytes = ByteArray(length)
        random.nextBytes(bytes)
        return StringBuilder(length + 1).apply {
            for (i in 0 until length)
                append(allowedChars[random.nextInt(allowedChars.size)])
        }.toString()
    }

    /**
     * A null userIP or appName keeps the previous value. The category, privacy and app version
     * fields refresh on every call, and a failure in any one of them leaves an empty string.
     */
    fun applyRemoteData(context: Context, remoteData: AdsSettingsData) {
        remoteData.userIP?.let { ipAddress = it }
        remoteData.appName?.let { appName = it }
        appCategories = try {
            toJsonArrayField(remoteData.appCategories, "cat")
        } catch (e: Exception) {
            Logcat.e("Set App categories", e)
            ""
        }
        blockedAdCategories = try {
            toJsonArrayField(remoteData.blockedAdCategories, "bcat")
        } catch (e: Exception) {
            Logcat.e("Set block ad categories", e)
            ""
        }
        privacyRegulation = remoteData.privacy

        appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            Logcat.e("Get app version", e)
            ""
        }
        // Everything below runs only on the first call, even if that call's lookups fail.
        if (initialized) return
        initialized = true
        userAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            Logcat.e("Get user agent", e)
            ""
        }
        loadDisplayMetrics(context)
        loadAdvertisingId(context)
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (tm.phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                // Encoding with UTF-8 form rules turns spaces into '+'.
                networkOperator = URLEncoder.encode(tm.networkOperatorName, "UTF-8")
            }
        } catch (e: Exception) {
            Logcat.e("Get network operator name", e)
        }
        // The IP is read from network interfaces only when no IP has ever been supplied remotely.
        if (ipAddress.isEmpty()) loadIpAddress()
    }

    /**
     * Splits on commas and trims each item. Example: "IAB1, IAB2" with field "cat" gives
     * "cat":["IAB1","IAB2"], with the trailing comma. Null or empty input gives "".
     */
    private fun toJsonArrayField(categories: String?, field: String): String {
        return if (categories != null && categories.isNotEmpty()) {
            val categoryList = ArrayList(categories.split(','))
            for (i in categoryList.size - 1 downTo 0) {
                categoryList[i] = categoryList[i].trim()
            }
            "\"$field\":${JSONArray(categoryList)},"
        } else ""
    }

    private fun loadAdvertisingId(context: Context) {
        var id: String?
        try {
            // A taggedAudience of 1 skips the lookup entirely and leaves advertisingId unchanged.
            // Otherwise the cached id from settings is applied first.
            if (CAS.getSettings().taggedAudience == 1) return
            id = SettingsManager.read("advID")
            advertisingId = id
            // The tracking limit is read even with a cached id, so a later opt-out drops it.
            // This throws when the Play Services ads identifier library is absent. The catch
            // block then logs a warning and leaves the cached or empty id in place.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // When tracking is allowed, a non-null id replaces the current one and is cached. When
            // it is limited and a cached id exists, the id is cleared from memory and from the
            // preferences.
            if (!adInfo.isLimitAdTrackingEnabled) {
                id = adInfo.id
                if (id != null) {
                    advertisingId = id
                    SettingsManager.getPreferences()?.edit()?.putString("advID", id)?.apply()
                }
            } else if (id.isNotEmpty()) {
                advertisingId = ""
                SettingsManager.getPreferences()?.edit()?.remove("advID")?.apply()
            }
        } catch (t: Throwable) {
            Logcat.w("Google Advertising ID is not available in this device.")
        }
    }

    private fun loadIpAddress() {
        try {
            // Takes the first non-loopback IPv4 address outside 192.168.x.x; the break leaves both
            // loops, so a later interface cannot overwrite it.
            interfaces@ for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (interfaceAddress in Collections.list(networkInterface.inetAddresses)) {
                    // skip loopback, IPv6 and 192.168.x.x addresses
                    if (!interfaceAddress.isLoopbackAddress) {
                        val sAddr = interfaceAddress.hostAddress
                        val isIPv4 = sAddr != null && sAddr.indexOf(':') < 0 &&
                                !sAddr.startsWith("192.168.")
                        if (isIPv4) ipAddress = sAddr
                        if (ipAddress.isNotEmpty()) break@interfaces
                    }
                }
            }
        } catch (ex: Exception) {
            Logcat.e("Get IP Address", ex)
        }
    }

    // Each flag is 1 when the regulation is unknown or matches
    fun getCcpaFlag(): Int {
        val privacy = privacyRegulation
        // Example: privacyRegulation "gdpr" gives a CCPA flag of 0, a COPPA flag of 0 and a GDPR
        // flag of 1.
        return if (privacy == null || privacy == "ccpa") 1 else 0
    }

    fun getCoppaFlag(): Int {
        val privacy = privacyRegulation
        return if (privacy == null || privacy == "coppa") 1 else 0
    }

    fun getGdprFlag(): Int {
        val privacy = privacyRegulation
        return if (privacy == null || privacy == "gdpr") 1 else 0
    }

}
