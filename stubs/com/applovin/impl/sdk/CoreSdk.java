// Stand-in for the AppLovin SDK: its internal core, which holds the internal settings.
package com.applovin.impl.sdk;

import com.applovin.impl.sdk.c.SettingsManager;

public final class CoreSdk {
    private final SettingsManager settings = new SettingsManager();

    public SettingsManager K() {
        return settings;
    }
}
