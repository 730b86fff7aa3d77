// Stand-in for the AdColony SDK (com.adcolony.sdk): a loaded fullscreen ad.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    /** Opens the ad once; a reward listener set through AdColony for this show hears the reward. */
    public boolean show() {
        AdColonyInterstitialListener shown = listener;
        if (shown == null) return false;
        listener = null;
        AdColonyRewardListener rewardListener = AdColony.takeRewardListener();
        AdColony.post(() -> {
            shown.onOpened(this);
            if (rewardListener != null) rewardListener.onReward(new AdColonyReward());
            shown.onClosed(this);
        });
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
