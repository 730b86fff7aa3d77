package com.cleversolutions.internal

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.mediation.MediationManagerImpl
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicBoolean

/** Shared steps of the library's tests: managers built as the app builds them, and waits on its threads. */
internal object Lib {
    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Runs the paused main looper until the condition holds while the library's threads work (max 10 s). */
    fun waitUntil(condition: () -> Boolean) {
        for (i in 0 until 500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    /** Lets the CASHandler thread, then the main looper, finish what was posted. */
    fun flush() {
        val done = AtomicBoolean()
        CASHandler.post { done.set(true) }
        waitUntil { done.get() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Puts settings into the cache as a fresh answer of the settings service for that manager id. */
    fun cache(managerId: String, json: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE).edit()
            .putString("settings$managerId", json).putLong("settingsTime$managerId", System.currentTimeMillis()).commit()
    }

    /** Settings whose waterfall of every type is the given providers, each {"net", "settings"}. */
    fun settings(vararg providers: String, extra: String = "") =
        "{\"providers\":[${providers.joinToString(",")}],\"Banner\":${order(providers.size)}," +
                "\"Interstitial\":${order(providers.size)},\"Rewarded\":${order(providers.size)}$extra}"

    private fun order(n: Int) = (0 until n).joinToString(",", "[", "]")

    fun build(id: String, activity: Activity, vararg types: AdType, test: Boolean = false,
              listener: ((Boolean, String?) -> Unit)? = null): MediationManagerImpl =
        CAS.buildManager().withManagerId(id).withAdTypes(*types).withTestAdMode(test)
            .withInitListener(listener?.let { l ->
                object : OnInitializationListener {
                    override fun onInitialization(success: Boolean, error: String?) = l(success, error)
                }
            })
            .initialize(activity) as MediationManagerImpl

    /** Records the callbacks it hears, in order. */
    class Callback : AdCallback {
        val events = mutableListOf<String>()
        override fun onShown(ad: AdStatusHandler) { events += "shown:" + ad.getNetwork() }
        override fun onShowFailed(message: String) { events += "failed:$message" }
        override fun onClosed() { events += "closed" }
        override fun onClicked() { events += "clicked" }
        override fun onComplete() { events += "complete" }
    }
}
