package com.cleversolutions.ads

/**
 * Hears whether a manager's initialization succeeded, with an error message.
 */
interface OnInitializationListener {
    fun onInitialization(success: Boolean, error: String?)
}
