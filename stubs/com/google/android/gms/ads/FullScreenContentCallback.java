// Stand-in for the AdMob SDK's FullScreenContentCallback (not on the class path).
package com.google.android.gms.ads;

/** Events of a full-screen ad being shown; set on the ad before showing it. */
public abstract class FullScreenContentCallback {
    /** The ad is on screen. */
    public abstract void onAdShowedFullScreenContent();

    /** The ad could not be shown. */
    public abstract void onAdFailedToShowFullScreenContent(AdError adError);

    /** The user closed the ad. */
    public abstract void onAdDismissedFullScreenContent();
}
