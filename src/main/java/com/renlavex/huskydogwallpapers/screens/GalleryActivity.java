/*
 * Gallery screen. onCreate tries a throttled interstitial, sets a toolbar whose navigation icon
 * acts as back, adds an adaptive banner and adds GalleryFragment. As the ImageClickListener, it
 * takes a row and side from the image list and opens PreviewActivity with them as extras, after
 * disabling banner ads in the mediation manager. Back finishes the activity and tries another
 * throttled interstitial.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renlavex.huskydogwallpapers.R;
import com.renlavex.huskydogwallpapers.ads.Ads;
import com.cleversolutions.ads.AdPosition;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;

public class GalleryActivity extends AppCompatActivity implements ImageClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide toolbarMA, smartBannerAdmobGallery and fragment_container.
        setContentView(R.layout.main_activity);

        // Throttled by the Ads skip counter: while a skip is pending, this call only counts it
        // down.
        Ads.showInterstitialAd(GalleryActivity.this);

        setUpToolbar();
        setUpSmartBanner();

        createGalleryFragment();
    }

    @Override
    public void onBackPressed() {
        // super first handles the fragment back stack; the explicit finish then closes the
        // activity in the same press. The interstitial is shown with this finishing activity as
        // context.
        super.onBackPressed();
        finish();

        Ads.showInterstitialAd(GalleryActivity.this);
    }

    @Override
    public void imageClickListener(int groupPosition, int rightOrLeftImg) {

        // Forwards the row and side unchanged to the preview screen.
        createPreviewWallpaperActivity(groupPosition, rightOrLeftImg);
    }

    private void setUpSmartBanner() {

        RelativeLayout bannerContainer = findViewById(R.id.smartBannerAdmobGallery);
        // Built with the application context and sized to the screen's adaptive banner width.
        CASBannerView banner = new CASBannerView(getApplicationContext());
        banner.setSize(AdSize.getAdaptiveBannerInScreen(getApplicationContext()));
        banner.setPosition(AdPosition.Center);

        bannerContainer.addView(banner);
    }

    private com.google.android.gms.ads.AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void createGalleryFragment() {

        GalleryFragment galleryFragment = new GalleryFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, galleryFragment);
        // With this back stack entry, super.onBackPressed alone would only pop the fragment and
        // leave an empty container, which is why onBackPressed also calls finish.
        fragmentTransaction.addToBackStack("Gallery");
        fragmentTransaction.commit();
    }

    private void createPreviewWallpaperActivity(int groupPosition, int rightOrLeftImg) {

        // getManager() is null until the mediation manager exists; the banner type is disabled on
        // the shared manager, not just on this screen.
        if (CAS.getManager() != null) {
            CAS.getManager().setEnabled(AdType.Banner, false);
        }

        Intent openPreviewAct = new Intent(GalleryActivity.this, PreviewActivity.class);
        // The receiving activity must read these values under exactly these keys, "ImagePosition"
        // and "ImageRightOrLeft".
        openPreviewAct.putExtra("ImagePosition", groupPosition);
        openPreviewAct.putExtra("ImageRightOrLeft", rightOrLeftImg);
        startActivity(openPreviewAct);
    }

    private void setUpToolbar() {
        // Find and set Toolbar as the ActionBar for the given Activity.
        Toolbar toolbar = findViewById(R.id.toolbarMA);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar() is non-null here because setSupportActionBar was just called.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // navigation icon acts as back
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
