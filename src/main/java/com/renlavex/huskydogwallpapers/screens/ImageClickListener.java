package com.renlavex.huskydogwallpapers.screens;

/**
 * iPosition is the row, and numOfImg picks the image within it.
 */
public interface ImageClickListener {

    void imageClickListener(int iPosition, int numOfImg);
}
