package com.cleversolutions.ads.mediation

import org.json.JSONObject

/** One network entry of the settings: the network, its label and its own keys (app id, unit ids). */
class MediationInfo(val net: String, val identifier: String, val settings: JSONObject)
