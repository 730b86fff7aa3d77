// Stand-in for the Mintegral SDK (com.mbridge.msdk): identifies the ad unit a callback is about.
package com.mbridge.msdk.out;

public class MBridgeIds {
    /** Nothing reads the ids back, so the stand-in keeps none of them. */
    public MBridgeIds(String placementId, String unitId) {
    }
}
