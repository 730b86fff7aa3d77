// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): setup and the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private static final TTAdManager manager = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * Always succeeds, unlike the Pangle SDK, which can call fail.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
