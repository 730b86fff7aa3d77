// Stand-in for the Google Mobile Ads SDK: a major.minor.micro version.
package com.google.android.gms.ads.mediation;

public final class VersionInfo {
    /** Nothing reads the version back, so the stand-in keeps none of it. */
    public VersionInfo(int major, int minor, int micro) {
    }
}
