// Stand-in for the Appodeal SDK's NonSkippableVideoCallbacks (not on the class path).
package com.appodeal.ads;

/** Events of the non-skippable video ad, delivered on the main thread. */
public interface NonSkippableVideoCallbacks {
    void onNonSkippableVideoLoaded(boolean isPrecache);

    void onNonSkippableVideoFailedToLoad();

    void onNonSkippableVideoShown();

    void onNonSkippableVideoFinished();

    void onNonSkippableVideoClosed(boolean finished);

    void onNonSkippableVideoExpired();

    void onNonSkippableVideoShowFailed();
}
