/*
 * Shows one wallpaper drawable full screen, with the status bar hidden.
 */
package com.renlavex.huskydogwallpapers.screens;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlavex.huskydogwallpapers.R;

/**
 * Shows the wallpaper passed as "WallpaperSRC" over the whole screen; back closes it.
 */
public class ScaleImgViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are set before setContentView so the layout starts out full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.scale_img_view);

        ImageView img = findViewById(R.id.imgScale);
        // A missing extra gives 0, which leaves the view without an image.
        img.setImageResource(getIntent().getIntExtra("WallpaperSRC", 0));
    }
}
