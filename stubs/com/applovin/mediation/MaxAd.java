// Stand-in for the AppLovin MAX SDK: a loaded ad. The stand-in serves AppLovin's own ads and reports no price.
package com.applovin.mediation;

public final class MaxAd {
    public String getNetworkName() {
        return "AppLovin";
    }

    public double getRevenue() {
        return 0.0;
    }
}
