// Stand-in for the AdColony SDK (com.adcolony.sdk): setup, ad requests and the reward listener.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.util.UUID;

public final class AdColony {
    private static Context appContext;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static boolean configure(Context context, AdColonyAppOptions options, String appId) {
        appContext = context.getApplicationContext();
        return true;
    }

    /**
     * The signals are a random UUID rather than the SDK's bidding data, and onFailure is never
     * called.
     */
    public static void collectSignals(AdColonySignalsListener listener) {
        String signals = UUID.randomUUID().toString();
        post(() -> listener.onSuccess(signals));
    }

    public static String getSDKVersion() {
        return "4.7.1";
    }

    /** The stand-in gets no zone settings from a server, so every zone is unknown. */
    public static AdColonyZone getZone(String zoneId) {
        return null;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /** The listener set for the coming show, once: the stand-in has no zone settings to tell rewarded zones apart. */
    static AdColonyRewardListener takeRewardListener() {
        AdColonyRewardListener listener = rewardListener;
        rewardListener = null;
        return listener;
    }

    /**
     * Every request with a non-empty zone after configure is filled on the main looper, with no ad
     * server asked, unlike the SDK.
     */
    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size,
                                        AdColonyAdOptions options) {
        Context context = appContext;
        post(() -> {
            if (context == null || zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId, 1, false));
                return;
            }
            AdColonyAdView view = new AdColonyAdView(context, zoneId);
            float density = context.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    Math.round(size.width * density), Math.round(size.height * density)));
            view.addView(new View(context));
            listener.onRequestFilled(view);
        });
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        post(() -> {
            if (appContext == null || zoneId == null || zoneId.isEmpty())
                listener.onRequestNotFilled(new AdColonyZone(zoneId, 0, false));
            else listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        });
        return true;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
