// Stand-in for the Mintegral SDK (com.mbridge.msdk): setup.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.SDKInitStatusListener;
import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("appId", appId);
        config.put("appKey", appKey);
        return config;
    }

    /**
     * Always reports success, unlike Mintegral, which checks the app id and key.
     */
    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitSuccess);
    }
}
