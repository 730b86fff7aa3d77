/*
 * Holds the application context, the current activity and the last manager; the latter two are
 * weak references, so they can be collected and their getters then return null. initialize must
 * run before getContext, which otherwise throws. For a new application it copies the manifest
 * meta-data into AdapterManager.settings and registers for lifecycle callbacks, after which each
 * resumed activity becomes the current one.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.cleversolutions.internal.mediation.AdapterManager
import com.cleversolutions.internal.mediation.MediationManagerImpl
import java.lang.ref.WeakReference

/** The application context, the current activity and the last manager built. */
internal object SdkContext : Application.ActivityLifecycleCallbacks {
    private var context: Context? = null
    private var activityRef = WeakReference<Activity>(null)
    private var managerRef = WeakReference<MediationManagerImpl>(null)

    fun initialize(activity: Activity) {
        activityRef = WeakReference(activity)
        val application = activity.application
        // Only a different application repeats the meta-data read and the registration, so calls
        // from several activities register the callbacks once.
        if (context != application) {
            context = application
            // The <application> meta-data of the manifest, as strings, before any adapter is created.
            val metaData = application.packageManager
                .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
            AdapterManager.settings = metaData?.keySet()?.associateWith { metaData.get(it).toString() }
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    fun registerManager(id: String, manager: WeakReference<MediationManagerImpl>) {
        // Each call replaces the previous manager; the id is not kept.
        managerRef = manager
    }

    fun getManager(): MediationManagerImpl? = managerRef.get()

    fun getContext(): Context = context ?: throw IllegalStateException("Ads are not initialized")

    fun getContextOrNull(): Context? = context

    fun getActivity(): Activity? = activityRef.get()

    fun setActivity(activity: Activity?) {
        // A null activity leaves the previous one in place.
        if (activity != null) activityRef = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) = setActivity(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
