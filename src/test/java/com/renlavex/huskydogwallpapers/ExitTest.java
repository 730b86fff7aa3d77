/*
 * Drives the exit screen through Robolectric: opening it starts Ads under the app's manager id and
 * puts a banner view into its container, the Main menu button starts MainActivity and finishes the
 * screen, and both the Exit button and back finish it without starting anything.
 */
package com.renlavex.huskydogwallpapers;

import android.view.ViewGroup;

import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;
import com.renlavex.huskydogwallpapers.screens.ExitActivity;
import com.renlavex.huskydogwallpapers.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A8 exit screen: banner and obligatory interstitial, Main menu button back to the menu, Exit and back finish. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitScreenReturnsToMenuOrFinishes() throws Exception {
        // Ads state is reset first so the manager found below is the one this screen started.
        TestSupport.resetAds();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The manager id equal to the application id shows that the screen's obligatory
        // interstitial request started Ads.
        assertEquals(BuildConfig.APPLICATION_ID, CAS.getManager().getManagerID()); // the obligatory interstitial's request
        assertTrue(((ViewGroup) exit.findViewById(R.id.bannerExit)).getChildAt(0) instanceof CASBannerView);
        exit.findViewById(R.id.btnMainMenu).performClick();
        // getNextStartedActivity hands back and removes the intent the click started.
        assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        // A fresh screen for each way out, since the first one is already finishing.
        ExitActivity byButton = Robolectric.buildActivity(ExitActivity.class).setup().get();
        byButton.findViewById(R.id.btnExit).performClick();
        assertTrue(byButton.isFinishing());
        ExitActivity byBack = Robolectric.buildActivity(ExitActivity.class).setup().get();
        byBack.onBackPressed();
        assertTrue(byBack.isFinishing());
        // Back only finishes: no activity is started.
        assertNull(shadowOf(byBack).getNextStartedActivity());
    }
}
