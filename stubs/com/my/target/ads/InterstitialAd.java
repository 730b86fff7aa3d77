// Stand-in for the myTarget SDK (com.my.target): a fullscreen interstitial ad.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * No network request is made here: the ad fills whenever slotId is positive, while myTarget
     * lets its servers decide fill.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            loaded = slotId > 0;
            if (loaded) listener.onLoad(this);
            else listener.onNoAd("Empty slot id", this);
        });
    }

    /**
     * The bid id is ignored.
     */
    public void loadFromBid(String bidId) {
        load();
    }

    public void show() {
        if (!loaded) throw new IllegalStateException("No loaded ad");
        loaded = false;
        // Dismiss follows display at once, and no fullscreen ad screen is opened.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onDisplay(this);
            if (listener != null) listener.onDismiss(this);
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
