package com.renlavex.huskydogwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.basement.CASHandler;
import com.renlavex.huskydogwallpapers.ads.Ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AdServiceStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads' skip counter: a closed interstitial makes showInterstitialAd (the gallery's) skip the next two
 * requests, while showObligatoryInterstitialAd (main menu, exit screen) ignores the counter.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void closedInterstitialSkipsTwoRequestsButNotObligatoryOnes() throws Exception {
        AdServiceStandIn service = AdServiceStandIn.start(0, new File("stubs/settings"));
        System.setProperty("ads.service.url", service.url());
        try {
            TestSupport.resetAds();
            CAS.getSettings().setInterstitialInterval(0);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Ads.initializeAds(activity);
            TestSupport.waitUntil(() -> CAS.getManager().isAdReady(AdType.Interstitial));
            assertTrue(Ads.isInterstitialLoaded(activity));

            assertShown(true, () -> Ads.showObligatoryInterstitialAd(activity)); // its close sets the counter to 2
            assertShown(true, () -> Ads.showObligatoryInterstitialAd(activity));
            assertShown(false, () -> Ads.showInterstitialAd(activity));
            assertShown(false, () -> Ads.showInterstitialAd(activity));
            assertShown(true, () -> Ads.showInterstitialAd(activity));
            assertShown(false, () -> Ads.showInterstitialAd(activity));
        } finally {
            service.stop();
            System.clearProperty("ads.service.url");
        }
    }

    /** Runs the request once a loaded interstitial is ready and tells whether one was shown (and closed). */
    private static void assertShown(boolean expected, Runnable request) throws Exception {
        MediationManager manager = CAS.getManager();
        TestSupport.waitUntil(() -> manager.isAdReady(AdType.Interstitial));
        libraryPrefs().edit().remove("lastadsinfoshowmediationInterstitial").commit();
        request.run();
        flush();
        if (expected) TestSupport.waitUntil(() -> !manager.isFullscreenAdVisible()
                && !manager.getLastActiveMediation(AdType.Interstitial).isEmpty());
        flush();
        assertEquals(expected, !manager.getLastActiveMediation(AdType.Interstitial).isEmpty());
    }

    /** Lets the library's handler thread, then the main looper, finish what was posted. */
    private static void flush() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        CASHandler.INSTANCE.post(() -> done.set(true));
        TestSupport.waitUntil(done::get);
        shadowOf(getMainLooper()).idle();
    }

    /** Where the library notes the network of the last shown ad (getLastActiveMediation). */
    private static SharedPreferences libraryPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE);
    }
}
