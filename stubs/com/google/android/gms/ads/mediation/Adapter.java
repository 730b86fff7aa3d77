// Stand-in for the Google Mobile Ads SDK: a mediation adapter that the SDK loads ads through.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

public abstract class Adapter {
    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    /**
     * Abstract here; in Google's SDK the load methods have defaults that report the format as
     * unsupported.
     */
    public abstract void loadBannerAd(MediationBannerAdConfiguration config,
                                      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration config,
                                            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);

    public abstract void loadRewardedAd(MediationRewardedAdConfiguration config,
                                        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);
}
