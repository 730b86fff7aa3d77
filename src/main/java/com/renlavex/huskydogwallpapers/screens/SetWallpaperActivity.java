/*
 * Has no screen of its own: in onCreate it sets the passed drawable as the device wallpaper,
 * counts a success, shows a toast with the result and finishes.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renlavex.huskydogwallpapers.preferences.AppsPrefs;
import com.renlavex.huskydogwallpapers.R;

import java.io.IOException;

/**
 * Sets the wallpaper passed as "WallpaperSRC" as the device wallpaper, counts it, tells the user
 * and closes.
 */
public class SetWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int wallpaperSRC = getIntent().getIntExtra("WallpaperSRC", 0);
        try {
            WallpaperManager.getInstance(this)
                    .setBitmap(BitmapFactory.decodeResource(getResources(), wallpaperSRC));
            // Counted only after setBitmap returned without an exception.
            AppsPrefs.incrementNumSettingWallpapers(this);
            Toast.makeText(this, R.string.text_wallpaper_set, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Only IOException is caught here; the activity finishes in both cases.
            Toast.makeText(this, R.string.text_wallpaper_error, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
