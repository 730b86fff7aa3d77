// Stand-in for the InMobi SDK (com.inmobi): what is known of a fetched ad; the stand-in has no price.
package com.inmobi.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMetaInfo {
    AdMetaInfo() {
    }

    public double getBid() {
        return 0.0;
    }

    public JSONObject getBidInfo() {
        try {
            return new JSONObject().put("adSourceName", "InMobi");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
