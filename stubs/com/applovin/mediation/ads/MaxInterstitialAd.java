// Stand-in for the AppLovin MAX SDK: a full screen ad for one ad unit.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread: an ad when the ad unit id is non-empty, an error otherwise. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdListener l = listener;
            if (l == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onAdLoadFailed(adUnitId, new MaxError(-1, "Invalid ad unit id"));
                return;
            }
            ad = new MaxAd();
            l.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Uses up the ad and plays it later on the main thread: displayed, the reward to a rewarded listener, hidden. */
    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdListener l = listener;
            if (l == null) return;
            l.onAdDisplayed(shown);
            if (l instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener rewarded = (MaxRewardedAdListener) l;
                rewarded.onRewardedVideoStarted(shown);
                rewarded.onRewardedVideoCompleted(shown);
                rewarded.onUserRewarded(shown, new MaxReward());
            }
            l.onAdHidden(shown);
        });
    }

    public void destroy() {
        listener = null;
        ad = null;
    }
}
