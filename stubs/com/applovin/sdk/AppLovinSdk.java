// Stand-in for the AppLovin SDK: the SDK instance for one SDK key.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.sdk.CoreSdk;

public final class AppLovinSdk {
    public static final String VERSION = "11.3.3";

    public final CoreSdk coreSdk = new CoreSdk();
    private final AppLovinSdkSettings settings;
    private final AppLovinAdService adService;
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private String mediationProvider;
    private String userIdentifier;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.settings = settings;
        adService = new AppLovinAdService(sdkKey);
    }

    /**
     * Makes a new instance on every call, unlike the AppLovin SDK, which gives back the same
     * instance for the same SDK key.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey, settings);
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /** Answers later on the main thread. */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }
}
