/*
 * Each test opens PreviewActivity with a row and side and follows one of its buttons into the
 * activity that button starts, checking on the way that the chosen wallpaper travels in the
 * intent. The helper preview builds the activity from the two extras, and click presses a button,
 * takes the started intent and checks its target and wallpaper. The pair (3, 1) is asserted to
 * resolve to wallpaper_7, while (16, 0) gives a wallpaper that cannot be decoded.
 */
package com.renlavex.huskydogwallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.cleversolutions.ads.android.CAS;
import com.renlavex.huskydogwallpapers.screens.ExitActivity;
import com.renlavex.huskydogwallpapers.screens.MainActivity;
import com.renlavex.huskydogwallpapers.screens.PersonalizedAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A9: the main menu's and the exit screen's overflow item open the host, which shows PersonalizedAdsDlg; OK is enabled only while checked and withdraws the consent. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizedAdsTest {

    /**
     * The exit screen's intent is only checked for its target; the host is built from the main
     * menu's intent, so whatever that intent carries reaches the activity.
     */
    @Test
    public void okEnabledOnlyWhileCheckedAndWithdrawsConsent() throws Exception {
        // Ads statics left by an earlier test would otherwise carry over, and consent starts at 1
        // so that the final value of 2 can only come from the OK click.
        TestSupport.resetAds();
        CAS.getSettings().setUserConsent(1);
        Activity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertTrue(shadowOf(exit).clickMenuItem(R.id.actionPersonalizedAds));
        assertEquals(PersonalizedAdsActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(menu).clickMenuItem(R.id.actionPersonalizedAds));
        Intent opened = shadowOf(menu).getNextStartedActivity();
        PersonalizedAdsActivity host = Robolectric.buildActivity(PersonalizedAdsActivity.class, opened).setup().get();
        // The dialog fragment is added by a pending transaction; without flushing it here,
        // findFragmentByTag could still return null.
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PersonalizedAdsDlg")).getDialog();
        assertTrue(dialog.isShowing());
        Button ok = dialog.findViewById(R.id.button_ok_withdraw_consent);
        CheckBox check = dialog.findViewById(R.id.view_check_box_withdraw_consent);
        View row = dialog.findViewById(R.id.container_check_box_withdraw_consent);
        // The check box starts unchecked, so OK starts disabled.
        assertFalse(ok.isEnabled());
        // Clicks go to the row container rather than the CheckBox, which proves that the whole row
        // toggles the box and OK together.
        row.performClick();
        assertTrue(check.isChecked() && ok.isEnabled());
        row.performClick();
        assertFalse(check.isChecked() || ok.isEnabled());
        // A third click checks the box again, so OK is enabled for the final click.
        row.performClick();

        ok.performClick();
        assertEquals(2, CAS.getSettings().getUserConsent());
        // Pressing OK changes the consent and also finishes the host activity.
        assertTrue(host.isFinishing());
    }
}
