// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): a loaded rewarded video.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd() {
    }

    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown) return;
        shown = true;
        TTAdNative.later(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            // Always verified with amount 0, unlike the Pangle SDK, which reports the placement's
            // configured reward and can deny it.
            listener.onRewardVerify(true, 0, "", 0, "");
            listener.onAdClose();
        });
    }
}
