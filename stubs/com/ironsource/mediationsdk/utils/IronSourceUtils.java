// Stand-in for the IronSource SDK (com.ironsource): SDK version.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "7.2.1";
    }
}
