// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): version and ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public String getSDKVersion() {
        return "4.3.0.2";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
