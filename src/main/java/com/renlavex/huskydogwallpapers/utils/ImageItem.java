package com.renlavex.huskydogwallpapers.utils;

/**
 * One gallery row: the drawable ids of its left and right image.
 */
public class ImageItem {
    private final int imgSRC1;
    private final int imgSRC2;

    public ImageItem(int imgSRC1, int imgSRC2) {
        this.imgSRC1 = imgSRC1;
        this.imgSRC2 = imgSRC2;
    }

    public int getImgSRC1() {
        return imgSRC1;
    }

    public int getImgSRC2() {
        return imgSRC2;
    }
}
