// Stand-in for the AdMob SDK's RewardedAdLoadCallback (not on the class path).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** The outcome of {@link RewardedAd#load}: exactly one of the two is called, on the main thread. */
public abstract class RewardedAdLoadCallback {
    /**
     * Both methods are abstract here, so every subclass must override both; in the SDK they are
     * empty defaults.
     */
    public abstract void onAdLoaded(RewardedAd rewardedAd);

    public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}
