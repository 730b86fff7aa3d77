// Stand-in for the AppLovin SDK: a rewarded ad for a zone, or for the SDK key's default zone.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    /** Keeps the loaded ad for show and passes the answer on. */
    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keeper = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd loaded) {
                ad = loaded;
                listener.adReceived(loaded);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        };
        if (zoneId == null)
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keeper);
        else
            sdk.getAdService().loadNextAdForZoneId(zoneId, keeper);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * Uses up the ad and plays it later on the main thread: displayed, the video watched to the end
     * (the reward), hidden.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            playbackListener.videoPlaybackEnded(shown, 100.0, true);
            displayListener.adHidden(shown);
        });
    }
}
