package com.renlavex.huskydogwallpapers.screens;

/**
 * groupPosition is the row, and rightOrLeftImg picks the image within it.
 */
public interface ImageClickListener {

    void imageClickListener(int groupPosition, int rightOrLeftImg);
}
