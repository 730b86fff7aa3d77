/*
 * Turns a mediation network name into an adapter instance by reflection, and reports whether the
 * lookup was skipped and whether the network's SDK seems to be absent. loadAdapter builds the
 * adapter through createAdapter and, for adapters whose networkClass equals AdapterLookup::class,
 * probes for the network's activity with hasActivity.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.internal.CASLogger
import java.util.Locale

internal class AdapterLookup private constructor(
    val skipped: Boolean,
    val sdkMissing: Boolean,
    val adapter: MediationAdapter?
) {
    companion object {

        fun loadAdapter(net: String): AdapterLookup {
            if (net.isEmpty())
                // An empty name is never looked up and counts as both skipped and missing.
                return AdapterLookup(skipped = true, sdkMissing = true, adapter = null)

            var adapter: MediationAdapter? = null
            var sdkMissing = true
            try {
                adapter = createAdapter(net)
                // A null adapter makes the left side false, so sdkMissing becomes true only when
                // networkClass matches and the activity probe fails.
                sdkMissing = adapter?.networkClass == AdapterLookup::class && !hasActivity(
                    net
                )
            } catch (err: NoClassDefFoundError) {
                // A missing class leaves sdkMissing at its initial true.
                adapter = null
            } catch (err: ClassNotFoundException) {
                adapter = null
            } catch (err: Throwable) {
                CASLogger.d("Create [$net]: $err")
                adapter = null
                // Any other failure is logged and treated as a present SDK without a usable
                // adapter.
                sdkMissing = false
            } finally {
                return AdapterLookup(
                    skipped = false,
                    sdkMissing = sdkMissing,
                    adapter = adapter
                )
            }
        }

        private fun hasActivity(net: String): Boolean {
            // Names not listed here are assumed to have their activity.
            val activity = when (net) {
                "AdMob" -> "com.google.android.gms.ads.AdActivity"
                "Facebook" -> "com.facebook.ads.AudienceNetworkActivity"
                "IronSource" -> "com.ironsource.sdk.controller.InterstitialActivity"
                "myTarget" -> "com.my.target.common.MyTargetActivity"
                "Yandex" -> "com.yandex.mobile.ads.common.AdActivity"
                "Kidoz" -> "com.kidoz.sdk.api.ui_views.interstitial.KidozAdActivity"
                "Tapjoy" -> "com.tapjoy.TJAdUnitActivity"
                "SuperAwesome" -> "tv.superawesome.sdk.publisher.SAInterstitialAd"
                else -> return true
            }
            return try {
                Class.forName(activity)
                true
            } catch (ex: Throwable) {
                false
            }
        }

        private fun createAdapter(net: String): MediationAdapter? {
            // For example, "admob" becomes com.cleversolutions.adapters.AdmobAdapter; a class that
            // is not a MediationAdapter yields null from the cast below.
            val networkClass = Class.forName(
                "com.cleversolutions.adapters." + net.capitalize(Locale.ENGLISH) + "Adapter"
            )
            return networkClass.newInstance() as? MediationAdapter
        }
    }
}
