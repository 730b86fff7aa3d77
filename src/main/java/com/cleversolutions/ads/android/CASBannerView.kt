package com.cleversolutions.ads.android

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.internal.CASBannerInternal

/** The banner view that apps put into their layouts; CASBannerInternal loads, shows and refreshes its ads. */
class CASBannerView(context: Context) : CASBannerInternal(context) {

    /** Where the ad sits inside this view. */
    var position = AdPosition.Center

    /** The ad view added without layout params takes the banner size at the position's gravity. */
    override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams {
        val gravity = when (position) {
            AdPosition.TopCenter -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            AdPosition.TopLeft -> Gravity.TOP or Gravity.LEFT
            AdPosition.TopRight -> Gravity.TOP or Gravity.RIGHT
            AdPosition.BottomCenter -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            AdPosition.BottomLeft -> Gravity.BOTTOM or Gravity.LEFT
            AdPosition.BottomRight -> Gravity.BOTTOM or Gravity.RIGHT
            AdPosition.Center -> Gravity.CENTER
        }
        return FrameLayout.LayoutParams(size.widthPixels(context), size.heightPixels(context), gravity)
    }
}
