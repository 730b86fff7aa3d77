// Stand-in for the myTarget SDK (com.my.target): a rewarded ad.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedAd {

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onReward(RewardedAd ad);

        void onDismiss(RewardedAd ad);
    }

    private final int slotId;
    private RewardedAdListener listener;
    private boolean loaded;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Fills on any positive slot id without a network request.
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
        // Reward and dismiss follow display at once, with no ad played.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onDisplay(this);
            if (listener != null) listener.onReward(this);
            if (listener != null) listener.onDismiss(this);
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
