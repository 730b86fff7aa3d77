// Stand-in for the myTarget SDK (com.my.target): a banner view.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {

    public enum AdSize {
        ADSIZE_320x50(320, 50), ADSIZE_300x250(300, 250), ADSIZE_728x90(728, 90);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Nothing is fetched: any positive slot id fills, and a blank child view sized from adSize
        // in dp takes the banner's place.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (slotId <= 0) {
                listener.onNoAd("Empty slot id", this);
                return;
            }
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            addView(new View(getContext()), new FrameLayout.LayoutParams(
                    Math.round(adSize.width * density), Math.round(adSize.height * density)));
            listener.onLoad(this);
        });
    }

    /**
     * The bid id is ignored.
     */
    public void loadFromBid(String bidId) {
        load();
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
