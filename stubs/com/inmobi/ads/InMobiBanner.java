// Stand-in for the InMobi SDK (com.inmobi): a banner view.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.util.Map;

public class InMobiBanner extends FrameLayout {
    public enum AnimationType { ANIMATION_OFF }

    private final long placementId;
    private BannerAdEventListener listener;
    private AdMetaInfo fetched;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    /**
     * Ignored here, while InMobi's banner reloads itself on a timer when this is on.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    /**
     * Fills whenever the placement id is positive and gives no-fill otherwise, with no network
     * request, unlike InMobi, which asks its servers for an ad.
     */
    public void load(Context context) {
        later(() -> {
            if (placementId > 0) fill(new AdMetaInfo());
            else if (listener != null) listener.onAdLoadFailed(this, noFill());
        });
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                later(() -> {
                    if (listener == null) return;
                    fetched = placementId > 0 ? new AdMetaInfo() : null;
                    if (fetched != null) listener.onAdFetchSuccessful(InMobiBanner.this, fetched);
                    else listener.onAdFetchFailed(InMobiBanner.this, noFill());
                });
            }

            @Override
            public void load() {
                later(() -> {
                    if (fetched != null) fill(fetched);
                    else if (listener != null) listener.onAdLoadFailed(InMobiBanner.this, noFill());
                    fetched = null;
                });
            }
        };
    }

    public void destroy() {
        listener = null;
        fetched = null;
        removeAllViews();
    }

    private void fill(AdMetaInfo info) {
        if (listener == null) return;
        removeAllViews();
        addView(new View(getContext()));
        listener.onAdLoadSucceeded(this, info);
    }

    private static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL);
    }

    private static void later(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
