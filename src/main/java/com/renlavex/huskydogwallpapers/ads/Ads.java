/*
 * Wraps one process-wide ad mediation manager in static state. initializeAds builds and starts it,
 * and the show and query methods use it only after the init listener has reported success; until
 * then they call initializeAds again instead. All methods share adCounter, which throttles
 * showInterstitialAd. Closing any interstitial sets the counter to 2, so the next two throttled
 * calls only count it down. showObligatoryInterstitialAd ignores the counter but still re-arms it
 * on close.
 */
package com.renlavex.huskydogwallpapers.ads;

import android.app.Activity;

import com.renlavex.huskydogwallpapers.BuildConfig;
import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;

public class Ads {

    /**
     * Null until the first initializeAds call, and replaced by every later call.
     */
    private static MediationManager manager;
    /**
     * Set to true only by a successful init callback; nothing here sets it back to false.
     */
    private static boolean isInit;
    /**
     * Number of upcoming showInterstitialAd calls to skip; 0 lets the next call try to show.
     */
    private static int adCounter = 0;

    public static void initializeAds(Activity context) {

        CAS.getSettings().setUserConsent(1);
        CAS.getSettings().setCcpaStatus(2);
        CAS.getSettings().setTaggedAudience(2);
        CAS.getSettings().setAnalyticsCollectionEnabled(true);
        CAS.getSettings().setLoadingMode(1);

        // Registers banner and interstitial types under the application id, and requests test ads
        // only when BuildConfig.DEBUG is true.
        manager = CAS.buildManager()
                .withManagerId(BuildConfig.APPLICATION_ID)
                .withInitListener((success, error) -> {
                    if (success)
                        isInit = true;
                })
                .withAdTypes(AdType.Banner, AdType.Interstitial)
                .withTestAdMode(BuildConfig.DEBUG)
                .initialize(context);
    }

    public static void showInterstitialAd(Activity context) {

        // Example: after a close the counter is 2. The first call drops it to 1 and returns, the
        // second drops it to 0 and returns, and the third reaches the show below.
        if (adCounter > 0) {
            adCounter--;
            return;
        }

        // When the manager is not ready, this call shows nothing and only restarts initialization.
        if (manager != null && isInit) {
            manager.showInterstitial(context, new AdCallback() {
                @Override
                public void onShown(AdStatusHandler adStatusHandler) {
                }

                @Override
                public void onShowFailed(String message) {
                }

                @Override
                public void onClosed() {
                    // Re-arms the skip so the next two throttled calls show no ad.
                    adCounter = 2;
                }

                @Override
                public void onClicked() {
                }

                @Override
                public void onComplete() {

                }
            });
        } else
            initializeAds(context);
    }

    /**
     * Returns false while initialization is pending and also starts another initialization, so an
     * early check is always false.
     */
    public static boolean isInterstitialLoaded(Activity context) {
        if (manager != null && isInit) {
            return manager.isAdReady(AdType.Interstitial);
        } else
            initializeAds(context);
        return false;
    }

    /**
     * Lets a caller use up one skip without trying to show an ad; the counter never goes below
     * zero.
     */
    public static void decrementAdCounter() {
        if (adCounter > 0) {
            adCounter--;
        }
    }

    /**
     * Skips the adCounter check entirely.
     */
    public static void showObligatoryInterstitialAd(Activity context) {
        if (manager != null && isInit) {
            manager.showInterstitial(context, new AdCallback() {
                @Override
                public void onShown(AdStatusHandler adStatusHandler) {

                }

                @Override
                public void onShowFailed(String message) {

                }

                @Override
                public void onClosed() {
                    adCounter = 2;
                }

                @Override
                public void onClicked() {

                }

                @Override
                public void onComplete() {

                }
            });
        } else
            initializeAds(context);
    }
}
