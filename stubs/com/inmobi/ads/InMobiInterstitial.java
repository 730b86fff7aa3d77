// Stand-in for the InMobi SDK (com.inmobi): a fullscreen ad (interstitial or rewarded placement).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private InterstitialAdEventListener listener;
    private AdMetaInfo fetched;
    private AdMetaInfo loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void load() {
        // Any positive placement id loads and any other gives no-fill, with no network request,
        // unlike InMobi, which asks its servers for an ad.
        later(() -> fill(placementId > 0 ? new AdMetaInfo() : null));
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                later(() -> {
                    fetched = placementId > 0 ? new AdMetaInfo() : null;
                    if (fetched != null) listener.onAdFetchSuccessful(InMobiInterstitial.this, fetched);
                    else listener.onAdFetchFailed(InMobiInterstitial.this, noFill());
                });
            }

            @Override
            public void load() {
                later(() -> {
                    fill(fetched);
                    fetched = null;
                });
            }
        };
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * Displays the loaded ad; the stand-in has no placement settings from a server to tell
     * rewarded placements apart, so every shown ad unlocks its (empty) rewards.
     */
    public void show() {
        AdMetaInfo info = loaded;
        loaded = null;
        later(() -> {
            if (info == null) {
                listener.onAdDisplayFailed(this);
                return;
            }
            listener.onAdDisplayed(this, info);
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }

    private void fill(AdMetaInfo info) {
        loaded = info;
        if (info != null) listener.onAdLoadSucceeded(this, info);
        else listener.onAdLoadFailed(this, noFill());
    }

    private static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL);
    }

    private static void later(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
