package com.cleversolutions.ads

enum class AdType {
    Banner, Interstitial, Rewarded, None;

    /** The bit of this type in a manager's enabled flags. */
    fun toFlag(): Int = when (this) {
        Banner -> 1
        Interstitial -> 2
        Rewarded -> 4
        None -> 0
    }
}

/** The type of a flag of toFlag(); None for any other value. */
internal fun adTypeOf(flag: Int): AdType = AdType.values().firstOrNull { it.toFlag() == flag } ?: AdType.None
