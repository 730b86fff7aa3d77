/*
 * Shows a chosen wallpaper at full size and routes the fragment's button actions: set it as
 * wallpaper, view it scaled, or share it. The gallery row and side from the intent pick the
 * wallpaper drawable id. That id is kept in a field and passed on as the "WallpaperSRC" extra to
 * the next screens. Sharing runs in an AsyncTask: it shows a wait dialog, writes the decoded image
 * as a JPEG to the app's external pictures folder, opens a share chooser with the file or only
 * text, and then dismisses the dialog.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.renlavex.huskydogwallpapers.R;
import com.renlavex.huskydogwallpapers.preferences.Constants;
import com.renlavex.huskydogwallpapers.utils.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Preview of the wallpaper chosen in the gallery: wallpaper_N with N = row * 2 + side. PWFragment
 * holds its buttons and banner.
 */
public class PreviewActivity extends AppCompatActivity implements PWFListener {
    /**
     * Drawable id resolved by name in onCreate; it is 0 when no drawable of that name exists.
     */
    private int wallpaperSRC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        setUpToolbar();

        int position = getIntent().getIntExtra("ImagePosition", 0);
        int rightOrLeft = getIntent().getIntExtra("ImageRightOrLeft", 0);
        // For example, row 3 and side 1 give index 3 * 2 + 1 = 7; missing extras give row 0, left
        // side, so index 0.
        wallpaperSRC = Image.getWallpaperSRC(this, position * 2 + rightOrLeft);
        ((ImageView) findViewById(R.id.imgPreview)).setImageResource(wallpaperSRC);

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_preview, new PWFragment())
                    .commit();
        }
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbarPreview);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Not null here, since setSupportActionBar was just called with a toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    @Override
    public void createSetWallpaperActivity() {
        startWithWallpaper(SetWallpaperActivity.class);
    }

    @Override
    public void createScaleImgViewActivity() {
        startWithWallpaper(ScaleImgViewActivity.class);
    }

    private void startWithWallpaper(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("WallpaperSRC", wallpaperSRC);
        startActivity(intent);
    }

    @Override
    public void shareApp() {
        // A new task and dialog are made for each share, because an AsyncTask instance can run
        // only once.
        new ShareImageTask(this, new WaitDialog(), wallpaperSRC).execute();
    }

    /**
     * Shares the previewed wallpaper as share.jpg with the text and store link, or the text alone
     * when the image can't be decoded or stored, while a wait dialog shows.
     */
    private static class ShareImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference lets the activity be collected while the task runs.
         */
        private final WeakReference<PreviewActivity> activityReference;
        private final WaitDialog waitDialog;
        private final int imgSRC;

        ShareImageTask(PreviewActivity activity, WaitDialog waitDialog, int imgSRC) {
            activityReference = new WeakReference<>(activity);
            this.waitDialog = waitDialog;
            this.imgSRC = imgSRC;
        }

        @Override
        protected void onPreExecute() {
            waitDialog.show(activityReference.get().getSupportFragmentManager(), "WaitDialog");
        }

        @Override
        protected Void doInBackground(Void... params) {
            PreviewActivity activity = activityReference.get();
            // decodeResource gives null when the id can't be decoded, which leads to the text-only
            // share below.
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), imgSRC);
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            Intent intent = new Intent(Intent.ACTION_SEND);

            File file = new File(dir, Constants.SHARE_JPG);
            boolean stored = false;
            // The folder must be available and must exist or be creatable before the file is
            // written.
            if (bmp != null && dir != null && (dir.exists() || dir.mkdirs())) {
                try (OutputStream out = new FileOutputStream(file)) {
                    // Quality 100. stored stays false if compress fails or writing throws, which
                    // selects the text-only path.
                    stored = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (stored) {
                intent.setType("image/*");
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                        "com.renlavex.huskydogwallpapers.provider", file));
            } else {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            }
            // Both paths carry the share text followed by the store link built from the package
            // name.
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + " "
                    + Constants.GP_ADDITIONAL_LINK + activity.getPackageName());
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Runs on the main thread after doInBackground has started the chooser.
            waitDialog.dismiss();
        }
    }
}
