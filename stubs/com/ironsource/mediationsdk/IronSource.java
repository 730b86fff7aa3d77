// Stand-in for the IronSource SDK (com.ironsource): demand-only setup, loads and shows.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();

    private IronSource() {
    }

    /**
     * Does nothing here, while IronSource sets itself up with the app key.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... units) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    /**
     * Any non-empty instance id loads at once, with no network request, unlike IronSource.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        later(() -> {
            if (interstitialListener == null) return;
            if (instanceId == null || instanceId.isEmpty()) {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, noFill());
                return;
            }
            readyInterstitials.add(instanceId);
            interstitialListener.onInterstitialAdReady(instanceId);
        });
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        boolean ready = readyInterstitials.remove(instanceId);
        later(() -> {
            if (interstitialListener == null) return;
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(instanceId, noFill());
                return;
            }
            interstitialListener.onInterstitialAdOpened(instanceId);
            interstitialListener.onInterstitialAdClosed(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        later(() -> {
            if (rewardedListener == null) return;
            if (instanceId == null || instanceId.isEmpty()) {
                rewardedListener.onRewardedVideoAdLoadFailed(instanceId, noFill());
                return;
            }
            readyRewarded.add(instanceId);
            rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    /**
     * A ready video is opened, rewarded and closed at once with no activity shown, unlike
     * IronSource, which plays it fullscreen.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        boolean ready = readyRewarded.remove(instanceId);
        later(() -> {
            if (rewardedListener == null) return;
            if (!ready) {
                rewardedListener.onRewardedVideoAdShowFailed(instanceId, noFill());
                return;
            }
            rewardedListener.onRewardedVideoAdOpened(instanceId);
            rewardedListener.onRewardedVideoAdRewarded(instanceId);
            rewardedListener.onRewardedVideoAdClosed(instanceId);
        });
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }

    private static void later(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
