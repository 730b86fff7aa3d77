/*
 * Serves the last page content as a banner: the view is built once when the agent is built, and a
 * tap reports a click and opens the destination.
 */
package com.cleversolutions.lastpagead

import android.content.Context
import android.view.View
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.internal.mediation.AgentLoadListener

/** The app's own last page ad as a banner, shown when no network filled. */
internal class LastPageBannerAgent(
    context: Context,
    content: LastPageAdContent,
    listener: AgentLoadListener,
    size: AdSize
) : MediationBannerAgent() {

    override val view: View = createLastPageView(context, content) {
        onAdClicked()
        openDestination(context, content)
    }

    init {
        initManager(null, lastPageInfo(), 1)
        this.size = size
        // requestAd does nothing, so no load starts here.
        setLoadListener(listener)
    }

    override fun requestAd() {}
}
