// Stand-in for the AppLovin SDK: the user's privacy choices.
package com.applovin.sdk;

import android.content.Context;

/**
 * Keeps each choice only in a static field, ignores the context and has no getters, unlike
 * AppLovin's class, which also offers readers such as hasUserConsent(context).
 */
public final class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;
    private static boolean ageRestrictedUser;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        ageRestrictedUser = value;
    }
}
