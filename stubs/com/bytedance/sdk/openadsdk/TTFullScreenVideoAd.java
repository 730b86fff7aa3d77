// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): a loaded fullscreen video.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (shown) return;
        shown = true;
        // Reports show and then close only; the Pangle SDK also reports video complete or skip.
        TTAdNative.later(() -> {
            if (listener == null) return;
            listener.onAdShow();
            listener.onAdClose();
        });
    }
}
