// Stand-in for the AppLovin MAX SDK: a banner view; a loaded ad is a plain View inside it.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread; a destroyed view (no listener) hears nothing. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdViewAdListener l = listener;
            if (l == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onAdLoadFailed(adUnitId, new MaxError(-1, "Invalid ad unit id"));
                return;
            }
            MaxAd ad = new MaxAd();
            View view = new View(getContext());
            view.setOnClickListener(v -> l.onAdClicked(ad));
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            l.onAdLoaded(ad);
        });
    }

    /** The stand-in does not refresh by itself, so there is nothing to stop. */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
