// Stand-in for the Google Mobile Ads SDK: one configuration an adapter is initialized with.
package com.google.android.gms.ads.mediation;

public final class MediationConfiguration {
}
