package com.cleversolutions.ads

import android.location.Location

/**
 * Shared user targeting: gender code, age and optional location.
 */
class TargetingOptions {
    /** 0 unknown, 1 male, 2 female. */
    var gender = 0
    var age = 0
    var location: Location? = null
}
