package com.cleversolutions.ads

/**
 * Hears one shown ad: impression, failure, close, click, completion.
 */
interface AdCallback {
    fun onShown(ad: AdStatusHandler)

    fun onShowFailed(message: String)

    fun onClosed()

    fun onClicked()

    fun onComplete()
}
