/*
 * Reads and writes three values in the private "Prefs" SharedPreferences file, under keys from
 * Constants: a float rating, a first-time-use flag and a count of wallpapers set. Each setter
 * edits and calls apply(). apply() updates the in-memory preferences at once and writes to disk
 * later, so getters in the same process see the new value straight away.
 */
package com.renlavex.huskydogwallpapers.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppsPrefs {

    public static void setRating(Context context, float rating){

        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(Constants.KEY_RATING, rating);
        editor.apply();
    }

    public static float getRating(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        // Returns 0 when no rating has been stored yet.
        return sharedPreferences.getFloat(Constants.KEY_RATING, 0);
    }

    /**
     * Only ever writes false, so once called, isFTUE stays false for good.
     */
    public static void setFTUE(Context context){

        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.IS_FTUE_KEY, false);
        editor.apply();
    }

    public static boolean isFTUE(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        // Reports true until setFTUE has run once.
        return sharedPreferences.getBoolean(Constants.IS_FTUE_KEY, true);
    }

    public static void incrementNumSettingWallpapers(Context context){
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Read-modify-write on the getter's value; because the getter defaults to 1, the first
        // increment stores 2.
        int num = getNumSettingWallpapers(context)+1;
        editor.putInt(Constants.NUM_SETTING_WALLPAPERS_KEY, num);
        editor.apply();
    }

    public static int getNumSettingWallpapers(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        // Defaults to 1 when the key is absent.
        return sharedPreferences.getInt(Constants.NUM_SETTING_WALLPAPERS_KEY, 1);
    }
}
