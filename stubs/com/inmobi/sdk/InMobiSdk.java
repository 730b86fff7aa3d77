// Stand-in for the InMobi SDK (com.inmobi): setup and global flags.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    /**
     * Always reports success, unlike InMobi, which checks the account id.
     */
    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }

    public static String getVersion() {
        return "10.0.5";
    }

    public static void setIsAgeRestricted(boolean restricted) {
    }
}
