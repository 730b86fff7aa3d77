// Stand-in for the AppLovin SDK: the settings an SDK instance is made with.
package com.applovin.sdk;

import android.content.Context;

import java.util.List;

public final class AppLovinSdkSettings {
    private boolean muted;
    private boolean verboseLogging;
    private List<String> testDeviceAdvertisingIds;
    private List<String> initializationAdUnitIds;

    public AppLovinSdkSettings(Context context) {
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Only stores the flag; nothing in this stub logs, unlike the SDK's verbose logging.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = ids;
    }

    public void setInitializationAdUnitIds(List<String> ids) {
        initializationAdUnitIds = ids;
    }
}
