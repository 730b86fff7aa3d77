package com.cleversolutions.ads

/**
 * Seven screen anchors: three top, three bottom, one center.
 */
enum class AdPosition {
    TopCenter, TopLeft, TopRight, BottomCenter, BottomLeft, BottomRight, Center
}
