// Stand-in for the AppLovin MAX SDK: the rewarded ad of one ad unit, shared by everyone who asks for that unit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public final class MaxRewardedAd extends MaxInterstitialAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId, sdk, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        return instances.computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, sdk, activity));
    }

    /** The stand-in shows its ads in no activity. */
    public static void updateActivity(Activity activity) {
    }
}
