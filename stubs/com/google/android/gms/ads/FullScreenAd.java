// Stand-in for the Google Mobile Ads SDK: what its interstitial, rewarded and app open ads share.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Answers later on the main thread: the ad when the unit id is non-empty, an error otherwise. */
    protected static <T extends FullScreenAd> void load(String adUnitId, AdLoadCallback<T> callback, T ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            else
                callback.onAdLoaded(ad);
        });
    }

    /** Plays the ad later on the main thread: shown, the reward when a listener takes one, dismissed. */
    protected void present(OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
