/*
 * Shows the app's own last page content as a full screen dialog ad, and holds the view, info and
 * link helpers the banner agent also uses. The agent registers itself with fixed info when it is
 * built. Showing builds the headline and text view, adds a close label, and reports shown, clicked
 * and closed through the agent's callbacks. A tap on the content reports a click and opens the
 * destination URL in a new task.
 */
package com.cleversolutions.lastpagead

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject

/** The app's own last page ad in a full screen dialog, shown when no network filled. */
internal class LastPageAdAgent(
    private val content: LastPageAdContent,
    type: AdType
) : MediationAgent() {

    init {
        // The manager gets the fixed last page info and the flag of the given ad type, with no
        // extra settings.
        initManager(null, lastPageInfo(), type.toFlag())
    }

    /**
     * Nothing is fetched, because the content is already at hand.
     */
    override fun requestAd() {}

    override fun showAd() {
        val activity = findActivity()
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val view = createLastPageView(activity, content) {
            onAdClicked()
            openDestination(activity, content)
        }
        (view as LinearLayout).addView(TextView(activity).apply {
            text = "Close"
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setContentView(view)
        // Dismissing the dialog, by the close label or by back, reports the close.
        dialog.setOnDismissListener { onAdClosed() }
        dialog.show()
        // Reported after show() returns, so the dialog is already on screen.
        onAdShown()
    }
}

internal fun lastPageInfo() = MediationInfo("LastPage", "LastPage", JSONObject())

/** The headline and text of the content; a tap calls onClick. */
internal fun createLastPageView(context: Context, content: LastPageAdContent, onClick: () -> Unit): View {
    val layout = LinearLayout(context)
    layout.orientation = LinearLayout.VERTICAL
    layout.gravity = Gravity.CENTER
    layout.setBackgroundColor(Color.WHITE)
    layout.addView(TextView(context).apply {
        text = content.headline
        setTypeface(typeface, Typeface.BOLD)
    })
    layout.addView(TextView(context).apply { text = content.adText })
    layout.setOnClickListener { onClick() }
    return layout
}

/**
 * Any failure to start the view intent, such as a bad URL or no app to handle it, is only logged
 * as a warning.
 */
internal fun MediationAgent.openDestination(context: Context, content: LastPageAdContent) {
    try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (e: Throwable) {
        warning("Open destination failed: $e")
    }
}
