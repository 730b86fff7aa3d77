/*
 * Host-activity callbacks fired by the preview fragment's share, full-screen and set-wallpaper
 * buttons.
 */
package com.renlavex.huskydogwallpapers.screens;

public interface PWFListener {
    void createSetWallpaperActivity();

    void createScaleImgViewActivity();

    void shareApp();
}
