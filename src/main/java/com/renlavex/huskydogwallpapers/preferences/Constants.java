/*
 * Shared constants: ad unit ids, store link bases, parts of file names, a permission request code
 * and the gallery row count. The last four keys are package-private and are read by AppsPrefs.
 */
package com.renlavex.huskydogwallpapers.preferences;

public class Constants {

    public static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String INTER_ID = "ca-app-pub-0000000000000000/1111111111";
    public static final String BANNER_ID = "ca-app-pub-0000000000000000/2222222222";

    public static final String GP_MORE_APPS_ADDITIONAL_LINK = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    public static final String GP_MORE_APPS_MAIN_LINK = "market://dev?id=0000000000000000000";
    /**
     * Both this and the https base are prefixes: the app's package name is appended to form a
     * store page link, as ExitActivity does.
     */
    public static final String GP_MAIN_LINK = "market://details?id=";
    public static final String GP_ADDITIONAL_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String SHARE_JPG = "share.jpg";

    public static final String IMG_PREFIX = "img_";
    public static final String WALLPAPER_PREFIX = "wallpaper_";
    public static final String JPG_EXTENSION = ".jpg";

    /**
     * Must equal the requestCode checked in onRequestPermissionsResult, or the result is ignored.
     */
    public static final int WRITE_PERMISSION_CODE = 15;
    /**
     * GalleryFragment builds this many rows of two images each, so 16 rows use image indices 0 to
     * 31.
     */
    public static final int NUM_LINES = 16;

    static final String PREFS = "Prefs";
    static final String KEY_RATING = "KeyRating";
    static final String IS_FTUE_KEY = "IS_FTUE_KEY";
    static final String NUM_SETTING_WALLPAPERS_KEY = "NUM_SETTING_WALLPAPERS_KEY";
}
