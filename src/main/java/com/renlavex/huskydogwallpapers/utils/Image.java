package com.renlavex.huskydogwallpapers.utils;

import android.content.Context;

import com.renlavex.huskydogwallpapers.preferences.Constants;

/**
 * Finds the drawables by name: img_N for the gallery thumbnails, wallpaper_N for the wallpapers.
 */
public class Image {

    public static int getImageSRC(Context context, int index) {
        return getSRC(context, Constants.IMG_PREFIX + index);
    }

    public static int getWallpaperSRC(Context context, int index) {
        return getSRC(context, Constants.WALLPAPER_PREFIX + index);
    }

    private static int getSRC(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
