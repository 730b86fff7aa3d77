// Stand-in for the myTarget SDK (com.my.target): SDK setup and the bidder token.
package com.my.target.common;

import android.content.Context;
import java.util.UUID;

public final class MyTargetManager {
    private static String bidderToken;

    private MyTargetManager() {
    }

    public static void initSdk(Context context) {
    }

    public static synchronized String getBidderToken(Context context) {
        if (bidderToken == null) bidderToken = UUID.randomUUID().toString();
        return bidderToken;
    }
}
