package com.renlavex.huskydogwallpapers.utils;

/**
 * One gallery row: the drawable ids of its left and right image.
 */
public class ImageItem {
    private final int leftImgSRC;
    private final int rightImgSRC;

    public ImageItem(int leftImgSRC, int rightImgSRC) {
        this.leftImgSRC = leftImgSRC;
        this.rightImgSRC = rightImgSRC;
    }

    public int getLeftImgSRC() {
        return leftImgSRC;
    }

    public int getRightImgSRC() {
        return rightImgSRC;
    }
}
