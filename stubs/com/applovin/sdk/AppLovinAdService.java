// Stand-in for the AppLovin SDK: loads ads for a zone, or for the SDK key's default zone.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public final class AppLovinAdService {
    /** The error code for a missing zone. */
    private static final int INVALID_ZONE = -7;

    private final String sdkKey;

    AppLovinAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(sdkKey, listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, listener);
    }

    /** Answers later on the main thread: an ad when the id is non-empty, an error otherwise. */
    private static void load(String id, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null || id.isEmpty())
                listener.failedToReceiveAd(INVALID_ZONE);
            else
                listener.adReceived(new AppLovinAd());
        });
    }
}
