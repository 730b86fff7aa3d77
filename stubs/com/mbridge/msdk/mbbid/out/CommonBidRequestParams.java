// Stand-in for the Mintegral SDK (com.mbridge.msdk): the ids of a bidding ad unit.
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    private final String mPlacementId;
    private final String mUnitId;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.mPlacementId = placementId;
        this.mUnitId = unitId;
    }

    public String getmPlacementId() {
        return mPlacementId;
    }

    public String getmUnitId() {
        return mUnitId;
    }
}
