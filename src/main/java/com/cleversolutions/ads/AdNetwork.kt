package com.cleversolutions.ads

/** Names of the networks that have an adapter, as the settings and the adapters spell them. */
object AdNetwork {
    fun values(): Array<String> = arrayOf(
        "AdMob", "AppLovin", "MAX", "AdColony", "InMobi",
        "IronSource", "Mintegral", "Pangle", "myTarget"
    )
}
