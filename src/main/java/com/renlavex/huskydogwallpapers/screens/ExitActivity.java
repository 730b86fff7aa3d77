/*
 * Exit screen. onCreate adds an adaptive banner, sets the toolbar and shows an interstitial
 * without the skip counter. It then wires one button to start MainActivity and finish, and another
 * to just finish. The options menu opens a rating dialog, the share flow or the personalized-ads
 * screen. Sharing runs ShareImageTask, which shows a wait dialog on the main thread. On the worker
 * it decodes a drawable, writes it as a JPEG in the app's external pictures directory and starts a
 * chooser with a FileProvider URI and store-link text. If no image can be produced it falls back
 * to a text-only share, then dismisses the dialog.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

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

public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain bannerExit, btnMainMenu and btnExit, because their lookups are
        // used without null checks; only the toolbar is checked.
        setContentView(R.layout.activity_exit);

        setUpBanner();
        setUpToolbar();
        // Bypasses the interstitial skip counter; if ads are not initialized yet, it only starts
        // initialization.
        Ads.showObligatoryInterstitialAd(ExitActivity.this);

        findViewById(R.id.btnMainMenu).setOnClickListener(v -> openMainMenu());

        findViewById(R.id.btnExit).setOnClickListener(v -> exit());
    }

    private void setUpBanner() {

        // The banner is built with the application context, sized to the screen's adaptive banner
        // width and centered in its container.
        RelativeLayout bannerContainer = findViewById(R.id.bannerExit);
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

    @Override
    public void onBackPressed() {

        // Back does not call super; it just finishes, like the exit button.
        exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The ids handled in onOptionsItemSelected come from this main_menu resource.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; any other id goes to the superclass.
        switch (item.getItemId()){

            case R.id.actionRate:
                startRate();
                return true;

            case R.id.actionShare:
                shareApp();
                return true;

            case R.id.actionPersonalizedAds:
                startActivity(new Intent(ExitActivity.this, PersonalizedAdsActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setUpToolbar() {
        // Find and set Toolbar as the ActionBar for the given Activity.
        Toolbar toolbar = findViewById(R.id.toolbar_main_menu);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    private void openMainMenu() {

        // Finishing right after the start keeps this exit screen out of the back stack behind
        // MainActivity.
        startActivity(new Intent(ExitActivity.this, MainActivity.class));
        exit();
    }

    private void exit() {

        // finish() ends only this activity, not the whole task.
        this.finish();
    }

    private void startRate() {

        RateDialog rateDialog = new RateDialog();
        // The dialog is added through the support fragment manager under the tag "RateDialog".
        rateDialog.show(getSupportFragmentManager(), "RateDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only WRITE_PERMISSION_CODE is handled; results for any other code are ignored.
        switch (requestCode) {
            case Constants.WRITE_PERMISSION_CODE:

                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial and leads to the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareApp();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.text_require_permission), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    // Text toasts have no view from API 30 on.
                    if (toast.getView() != null) {
                        // Assumes the legacy toast view is a ViewGroup whose first child is its
                        // TextView; the text becomes 16 sp and top-aligned.
                        TextView v = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                        v.setTextSize(16);
                        v.setGravity(Gravity.TOP);
                    }
                    toast.show();
                }
                break;
        }
    }

    /**
     * Each call builds a new task and dialog, because an AsyncTask instance can run only once.
     */
    private void shareApp() {

        //waiting dialog
        new ShareImageTask(ExitActivity.this, new WaitDialog()).execute();
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();

    }

    //asynctask
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * The activity is held weakly. waitDialog keeps a strong reference to the dialog so it is still
         * there to dismiss in onPostExecute.
         */
        private WeakReference<ExitActivity> activityReference;
        private WeakReference<WaitDialog> waitDialogReference;
        private WaitDialog waitDialog;

        ShareImageTask(ExitActivity context, WaitDialog waitDialog) {

            activityReference = new WeakReference<>(context);
            waitDialogReference = new WeakReference<>(waitDialog);
            // get() here returns the dialog just passed in, since the argument still holds it
            // strongly; the field keeps it alive for onPostExecute.
            this.waitDialog = waitDialogReference.get();
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, so the dialog is up for the whole
            // preparation.
            ExitActivity activity = activityReference.get();
            waitDialog.show(activity.getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The decode, file write and chooser launch all run on the worker thread.
            shareImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            // Runs on the main thread once doInBackground returns, whether the share used an image
            // or only text.
            waitDialog.dismiss();
        }

        private void shareImage() {

            ExitActivity activity = activityReference.get();
            // img_0 is the picture attached to the share.
            Bitmap bitmap = loadBitmapSafety(activity, R.drawable.img_0);

            // A null bitmap, from a decode failure or memory exhaustion, leads to a text-only
            // share.
            if (bitmap != null) {

                shareWithImg(activity, bitmap);
            } else {
                shareWithoutImg(activity);
            }
        }

        /**
         * Starts at full resolution: a sample size of 1.
         */
        private Bitmap loadBitmapSafety(Context context, int id) {

            int sampleSize = 1;
            return loadBitmapSafety(context, id, sampleSize);
        }

        /**
         * On OutOfMemoryError it retries with the sample size raised by one: 1, 2, 3, then 4.
         * Failing at 4 returns null. Any other exception returns null at once, and decodeResource
         * can also return null itself. BitmapFactory rounds a sample size down to a power of two,
         * so 3 decodes like 2.
         */
        private Bitmap loadBitmapSafety(Context context, int id, int sampleSize) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
            } catch (OutOfMemoryError e) {
                if (sampleSize == 4) return null;
                return loadBitmapSafety(context, id, sampleSize + 1);
            } catch (Exception ex){
                return null;
            }

            return bitmap;
        }

        private void shareWithImg(Context context, Bitmap bitmap) {

            String root;
            try {
                // getExternalFilesDir returns null when shared storage is unavailable; toString()
                // then throws, and the catch shows a toast and shares nothing.
                root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            } catch (NullPointerException npe) {
                // This runs on the task's worker thread, which has no Looper: the toast is shown
                // from the main thread.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, "An error occured, please try later", Toast.LENGTH_LONG).show());
                return;
            }

            File myDir = new File(root);

            // If the directory cannot be created, the method returns silently and nothing is
            // shared.
            if (!myDir.exists()) {
                if (!myDir.mkdirs())
                    return;
            }
            // The name is fixed, so each share overwrites the previous image.
            File file = new File(myDir, Constants.SHARE_JPG);

            // try-with-resources closes the stream even on failure. compress at quality 100
            // returning false becomes an IOException, so the catch handles it like any write
            // error.
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                    throw new IOException("JPEG not written");
                out.flush();
            } catch (Exception e) {
                // A missing or partial image is not shared: the text alone is.
                e.printStackTrace();
                shareWithoutImg(context);
                return;
            }

            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, "com.renlavex.huskydogwallpapers.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The image type lets image-capable targets take the stream; the text carries
            // share_text, a space and the store link for this package.
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            String shareText = Constants.GP_ADDITIONAL_LINK
                    + context.getPackageName();  //current app package link
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text)
                    + " " + shareText);
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
        }

        private void shareWithoutImg(Context context) {

            // Text path: the subject is app_name and the body is share_text, a space and the https
            // store link with this package name.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody;
            shareBody = Constants.GP_ADDITIONAL_LINK
                    + context.getPackageName();  //current app package link
            shareBody = context.getResources().getString(R.string.share_text)
                    + " " + shareBody;

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    context.getResources().getString(R.string.app_name));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

            context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share)));
        }
    }
}
