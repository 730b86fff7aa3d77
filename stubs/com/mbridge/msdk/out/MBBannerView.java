// Stand-in for the Mintegral SDK (com.mbridge.msdk): a banner view loaded from a bid token.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private BannerSize size;
    private MBridgeIds ids;
    private String unitId;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The bid token is ignored and any non-empty unit id fills with a blank view, unlike
     * Mintegral, which loads the ad the token names.
     */
    public void loadFromBid(String bidToken) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (unitId == null || unitId.isEmpty()) {
                listener.onLoadFailed(ids, "Empty unit id");
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(new View(getContext()), new FrameLayout.LayoutParams(
                    Math.round(size.width * density), Math.round(size.height * density)));
            listener.onLoadSuccessed(ids);
        });
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}
