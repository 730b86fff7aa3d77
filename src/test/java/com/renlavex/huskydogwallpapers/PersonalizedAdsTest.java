package com.renlavex.huskydogwallpapers;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.cleversolutions.ads.android.CAS;
import com.renlavex.huskydogwallpapers.screens.PersonalizedAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A9: the host shows PersonalizedAdsDlg; OK is enabled only while checked and withdraws the consent. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizedAdsTest {

    @Test
    public void okEnabledOnlyWhileCheckedAndWithdrawsConsent() {
        CAS.getSettings().setUserConsent(1);
        PersonalizedAdsActivity host = Robolectric.buildActivity(PersonalizedAdsActivity.class).setup().get();
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("PersonalizedAdsDlg")).getDialog();
        assertTrue(dialog.isShowing());
        Button ok = dialog.findViewById(R.id.button_ok_withdraw_consent);
        CheckBox check = dialog.findViewById(R.id.view_check_box_withdraw_consent);
        View row = dialog.findViewById(R.id.container_check_box_withdraw_consent);
        assertFalse(ok.isEnabled());
        row.performClick();
        assertTrue(check.isChecked() && ok.isEnabled());
        row.performClick();
        assertFalse(check.isChecked() || ok.isEnabled());
        row.performClick();

        ok.performClick();
        assertEquals(2, CAS.getSettings().getUserConsent());
        assertTrue(host.isFinishing());
    }
}
