package com.renlavex.huskydogwallpapers.screens;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renlavex.huskydogwallpapers.R;
import com.cleversolutions.ads.android.CAS;

/**
 * Hosts PersonalizedAdsDlg. OK withdraws the consent to personalized ads in the ads settings and
 * closes the screen.
 */
public class PersonalizedAdsActivity extends AppCompatActivity implements PersonalizedAdsDlgListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalized_ads);

        Toolbar toolbar = findViewById(R.id.toolbarPersonalizedAds);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (savedInstanceState == null) {
            new PersonalizedAdsDlg().show(getSupportFragmentManager(), "PersonalizedAdsDlg");
        }
    }

    @Override
    public void withdrawClickBtnOk() {
        // 2: consent denied (1 is given, 0 not asked).
        CAS.getSettings().setUserConsent(2);
        finish();
    }
}
