// Stand-in for the Mintegral SDK (com.mbridge.msdk): the ids and size (dp) of a bidding banner unit.
package com.mbridge.msdk.mbbid.out;

public class BannerBidRequestParams extends CommonBidRequestParams {
    private final int width;
    private final int height;

    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
        super(placementId, unitId);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
