// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk): loads ads for a code id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;

public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(java.util.List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private static final int NO_CODE_ID = -1;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Answers with one ad for any non-empty code id and makes no network request, unlike the
     * Pangle SDK, which asks its servers and can fail for other reasons.
     */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        later(() -> {
            if (isEmpty(slot)) listener.onError(NO_CODE_ID, "Empty code id");
            else listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot)));
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        later(() -> {
            if (isEmpty(slot)) {
                listener.onError(NO_CODE_ID, "Empty code id");
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        later(() -> {
            if (isEmpty(slot)) {
                listener.onError(NO_CODE_ID, "Empty code id");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    private static boolean isEmpty(AdSlot slot) {
        return slot.codeId == null || slot.codeId.isEmpty();
    }

    static void later(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
