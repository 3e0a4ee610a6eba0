// Stand-in for the AdMob SDK's OnUserEarnedRewardListener (not on the class path).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told when the user has watched enough of a rewarded ad to earn its reward. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
