package com.cleversolutions.ads.android

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.internal.CASBannerInternal

/** The banner view that apps put into their layouts; CASBannerInternal loads, shows and refreshes its ads. */
class CASBannerView(context: Context) : CASBannerInternal(context) {

    /** Where the ad sits inside this view. */
    var position = AdPosition.Center

    private fun gravity() = when (position) {
        AdPosition.TopCenter -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        AdPosition.TopLeft -> Gravity.TOP or Gravity.LEFT
        AdPosition.TopRight -> Gravity.TOP or Gravity.RIGHT
        AdPosition.BottomCenter -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        AdPosition.BottomLeft -> Gravity.BOTTOM or Gravity.LEFT
        AdPosition.BottomRight -> Gravity.BOTTOM or Gravity.RIGHT
        AdPosition.Center -> Gravity.CENTER
    }

    /** The ad view added without layout params takes the banner size at the position's gravity. */
    override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(size.widthPixels(context), size.heightPixels(context), gravity())

    /** Params of another kind, or without a gravity, are converted by generateLayoutParams. */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean =
        super.checkLayoutParams(p) && (p as FrameLayout.LayoutParams).gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY

    /** The ad view that brings its own params keeps their size and takes the position's gravity. */
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams =
        (super.generateLayoutParams(lp) as FrameLayout.LayoutParams).also { it.gravity = gravity() }
}
