// Stand-in for the AdColony SDK (com.adcolony.sdk): a loaded banner view.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final String zoneId;

    AdColonyAdView(Context context, String zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean destroy() {
        removeAllViews();
        return true;
    }
}
