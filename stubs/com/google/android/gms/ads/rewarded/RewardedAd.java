// Stand-in for the AdMob SDK's RewardedAd (not on the class path).
//
// There is no ad network in this build, so every load fails with error code 3 ("no fill").
// TEST-ONLY SWITCH: RewardedAd.serveNextLoad(int rewardAmount) makes the next load succeed with an
// ad that grants rewardAmount. Only tests call it; the app never does.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.ArrayDeque;

/** A loaded rewarded ad. It can be shown once. */
public final class RewardedAd {
    /**
     * The SDK keeps this code as AdRequest.ERROR_CODE_NO_FILL; RewardedAd itself has no such
     * constant.
     */
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    private static final String REWARD_TYPE = "coins";

    /** Reward amounts of the loads tests asked to succeed, oldest first; each load takes one. */
    private static final ArrayDeque<Integer> servedLoads = new ArrayDeque<>();

    private final int rewardAmount;
    private boolean shown;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    /**
     * TEST ONLY (the app never calls it): the next load that has not yet been asked for succeeds
     * with an ad granting rewardAmount. Each call serves one load; loads beyond those fail again.
     */
    public static void serveNextLoad(int rewardAmount) {
        synchronized (servedLoads) {
            servedLoads.addLast(rewardAmount);
        }
    }

    /**
     * Starts loading an ad. The result is posted to the main looper, never delivered during this
     * call. Without a served load from {@link #serveNextLoad} it is a "no fill" failure.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            RewardedAdLoadCallback loadCallback) {
        // Context and adRequest are never read here, whereas the SDK uses them to fetch a real ad.
        final Integer served;
        synchronized (servedLoads) {
            served = servedLoads.pollFirst();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (served != null) {
                loadCallback.onAdLoaded(new RewardedAd(served));
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                        "No fill: there is no ad network in this build (ad unit " + adUnitId + ")",
                        ERROR_DOMAIN));
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Plays the ad to its end at once: reports it shown, grants the reward to the listener, then
     * reports it dismissed. The callback is read before each step, so one cleared meanwhile is no
     * longer told. A second show fails through onAdFailedToShowFullScreenContent.
     */
    public void show(Activity activity, OnUserEarnedRewardListener userEarnedRewardListener) {
        // Activity is never used and nothing is drawn, whereas the SDK shows the ad over that
        // activity.
        if (shown) {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown", ERROR_DOMAIN));
            }
            return;
        }
        shown = true;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
        userEarnedRewardListener.onUserEarnedReward(new RewardItem(rewardAmount, REWARD_TYPE));
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
