// Stand-in for the AppLovin SDK: its internal settings.
package com.applovin.impl.sdk.c;

import java.util.HashMap;
import java.util.Map;

public final class SettingsManager {
    private final Map<String, Object> values = new HashMap<>();

    public <T> void a(a_2<T> setting, T value) {
        values.put(setting.a(), value);
    }
}
