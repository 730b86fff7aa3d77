/*
 * Runs the app's start screen: on creation it inflates the menu layout, sets up the toolbar, adds
 * an adaptive banner and requests an obligatory interstitial, then sends taps on the icon or the
 * Continue button to the gallery. The options menu opens the rate dialog, app sharing or the
 * personalized-ads screen. Back, including the toolbar's up arrow, opens the exit screen and
 * closes this one. Sharing runs through ShareImageTask: a wait dialog is shown on the main thread,
 * then a bundled image is decoded and written as a JPEG to the app's external pictures folder on a
 * worker thread, and a share chooser is started. The dialog is dismissed afterwards, and if
 * decoding or writing fails a text-only share is offered instead.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.renlavex.huskydogwallpapers.R;
import com.renlavex.huskydogwallpapers.ads.Ads;
import com.renlavex.huskydogwallpapers.preferences.Constants;
import com.cleversolutions.ads.AdPosition;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.android.CASBannerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        setUpToolbar();

        setUpBanner();
        Ads.showObligatoryInterstitialAd(this);

        TextView privacyPolicyTxtView = findViewById(R.id.privacyPolicy);
        // LinkMovementMethod makes the link spans inside these texts respond to taps; without it
        // they render as links but ignore clicks.
        privacyPolicyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView termOfUseTxtView = findViewById(R.id.termsOfUse);
        termOfUseTxtView.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView img = findViewById(R.id.icon);
        img.setOnClickListener(v -> openGallery());
        RelativeLayout btn = findViewById(R.id.btnContinue);
        btn.setOnClickListener(v -> openGallery());
    }

    private void setUpBanner() {
        RelativeLayout bannerContainer = findViewById(R.id.bannerMainMenu);
        CASBannerView mainMenuBannerView = new CASBannerView(getApplicationContext());
        // The adaptive helper sizes the banner from the current screen, and the banner is centered
        // inside the container from the layout.
        mainMenuBannerView.setSize(AdSize.getAdaptiveBannerInScreen(getApplicationContext()));
        mainMenuBannerView.setPosition(AdPosition.Center);
        bannerContainer.addView(mainMenuBannerView);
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

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }


    @Override
    public void onBackPressed() {
        // Back does not return to an earlier screen: it opens ExitActivity and finishes this one,
        // so the main screen is not left on the back stack.
        Intent intent = new Intent(this, ExitActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to consume the event; any other id falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.actionRate:
                startRate();

                return true;
            case R.id.actionShare:
                shareApp();

                return true;
            case R.id.actionPersonalizedAds:
                startActivity(new Intent(this, PersonalizedAdsActivity.class));

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_main_menu);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The up arrow is shown even on this start screen; its click is routed to
            // onBackPressed, so it also leads to ExitActivity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void openGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    private void startRate() {
        DialogFragment rateDialog = new RateDialog();
        rateDialog.show(getSupportFragmentManager(), "RateDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the write-permission request is handled here. A grant reruns shareApp, while a
        // denial or an empty result (an interrupted request) shows a centered long toast asking
        // for the permission.
        if (requestCode == Constants.WRITE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareApp();
            } else {
                Resources resources = getApplicationContext().getResources();
                Toast toast = Toast.makeText(getApplicationContext(), resources.getString(R.string.text_require_permission),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // Relies on the default toast view being a ViewGroup whose first child is the
                // message TextView; text toasts have no view from API 30 on.
                if (toast.getView() != null) {
                    TextView toastMsgTxtView = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                    toastMsgTxtView.setTextSize(16);
                    toastMsgTxtView.setGravity(Gravity.TOP);
                }
                toast.show();
            }
        }
    }

    private void shareApp() {
        // A new task and a new wait dialog are created for every share, since an AsyncTask
        // instance can execute only once.
        new ShareImageTask(this, new WaitDialog()).execute();
    }

    /**
     * The callbacks run in this order: onPreExecute shows the wait dialog on the main thread,
     * doInBackground builds and launches the share off it, and onPostExecute dismisses the dialog
     * back on the main thread.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<MainActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        private WaitDialog waitDialog;

        ShareImageTask(MainActivity activity, WaitDialog waitDialog) {
            activityReference = new WeakReference<>(activity);
            waitDialogReference = new WeakReference<>(waitDialog);
            this.waitDialog = waitDialogReference.get();
        }

        @Override
        protected void onPreExecute() {
            MainActivity activity = activityReference.get();
            FragmentManager fm = activity.getSupportFragmentManager();
            waitDialog.show(fm, "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... params) {
            shareImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            waitDialog.dismiss();
        }

        private void shareImage() {
            MainActivity activity = activityReference.get();
            // img_0 is the picture attached to every share. A null bitmap, meaning decoding failed
            // or ran out of memory at every sample size, switches to the text-only share.
            Bitmap bmp = loadBitmapSafety(activity, R.drawable.img_0);

            if (bmp != null) {
                shareWithImg(activity,bmp);
            } else {
                shareWithoutImg(activity);
            }
        }

        private Bitmap loadBitmapSafety(Context context, int resId) {
            return loadBitmapSafety(context, resId, 1);
        }

        /**
         * Decodes at the given inSampleSize and, on OutOfMemoryError, recurses with the next size:
         * 1, 2, 3, 4. For example, a 4000x3000 image decoded at size 2 comes out as 2000x1500; the
         * decoder rounds sizes that are not powers of two down, so 3 decodes like 2. Any other
         * exception returns null without a retry.
         */
        private Bitmap loadBitmapSafety(Context context, int resId, int inSampleSize) {
            Resources resources = context.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;

            try {
                return BitmapFactory.decodeResource(resources, resId, options);
            } catch (OutOfMemoryError e) {
                // Retry with a coarser sample size, giving up after 4
                if (inSampleSize == 4) {
                    return null;
                } else {
                    return loadBitmapSafety(context, resId, inSampleSize + 1);
                }
            } catch (Exception e) {
                return null;
            }
        }

        private void shareWithImg(Context context, Bitmap bmp) {
            String directory;
            try {
                // getExternalFilesDir returns null when shared storage is unavailable, which makes
                // toString throw; that case is caught below and ends the share with a toast.
                directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            } catch (NullPointerException exception) {
                // This runs on the task's worker thread, which has no Looper: the toast is shown
                // from the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast toast = Toast.makeText(context, "An error occured, please try later", Toast.LENGTH_LONG);
                    toast.show();
                });

                return;
            }
            File dir = new File(directory);
            File file;
            // If the folder is missing and cannot be created, the method returns without sharing
            // anything and without showing a message.
            if (dir.exists() || dir.mkdirs()) {
                // Every share writes to the same file name, replacing the previous image.
                file = new File(dir, Constants.SHARE_JPG);
                try (OutputStream os = new FileOutputStream(file)) {
                    // Quality 100 keeps full JPEG quality. A false return from compress is turned
                    // into an exception, so it takes the same text-only path as a write error.
                    if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, os))
                        throw new IOException("JPEG not written");
                    os.flush();
                } catch (Exception e) {
                    // A missing or partial image is not shared: the text alone is.
                    e.printStackTrace();
                    shareWithoutImg(context);
                    return;
                }

                Uri uri = FileProvider.getUriForFile(context
                        , "com.renlavex.huskydogwallpapers.provider"
                        , file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                String packageName = context.getPackageName();
                // The link is GP_ADDITIONAL_LINK followed by this app's package name, and the body
                // is share_text, a space, then that link.
                String linkTxt = Constants.GP_ADDITIONAL_LINK + packageName;

                String bodyTxt = context.getResources().getString(R.string.share_text) + " " + linkTxt;
                intent.putExtra(Intent.EXTRA_TEXT, bodyTxt);
                // Started from the worker thread with the activity as context; the chooser lets
                // the user pick the receiving app.
                context.startActivity(Intent.createChooser(intent
                        , context.getResources().getString(R.string.share)));
            }
        }

        /**
         * Uses the same body text as the image share, adds the app name as the subject, and sends
         * it as plain text.
         */
        private void shareWithoutImg(Context context) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String packageName = context.getPackageName();
            String linkTxt = Constants.GP_ADDITIONAL_LINK + packageName;
            String bodyText = context.getResources().getString(R.string.share_text) + " " + linkTxt;
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
        }
    }
}
