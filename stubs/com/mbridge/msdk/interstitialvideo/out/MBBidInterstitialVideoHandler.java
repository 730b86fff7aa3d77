// Stand-in for the Mintegral SDK (com.mbridge.msdk): an interstitial video loaded from a bid token.
package com.mbridge.msdk.interstitialvideo.out;

import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBBidInterstitialVideoHandler {
    private final MBridgeIds ids;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MBBidInterstitialVideoHandler(String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
    }

    /**
     * The bid token is ignored and any non-empty unit id loads, unlike Mintegral, which loads the
     * ad the token names.
     */
    public void loadFromBid(String bidToken) {
        later(() -> {
            if (listener == null) return;
            ready = unitId != null && !unitId.isEmpty();
            if (!ready) {
                listener.onVideoLoadFail(ids, "Empty unit id");
                return;
            }
            listener.onLoadSuccess(ids);
            if (listener != null) listener.onVideoLoadSuccess(ids);
        });
    }

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid() {
        boolean shown = ready;
        ready = false;
        later(() -> {
            if (listener == null) return;
            if (!shown) {
                listener.onShowFail(ids, "No ad ready");
                return;
            }
            listener.onAdShow(ids);
            if (listener != null) listener.onAdClose(ids, new RewardInfo(false));
        });
    }

    private static void later(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
