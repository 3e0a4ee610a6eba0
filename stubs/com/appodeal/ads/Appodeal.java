// Stand-in for the Appodeal SDK's Appodeal entry point (not on the class path), non-skippable video
// only. There is no ad network in this build: a load started by initialize always fails, so no video
// is ever loaded and show never shows one.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class Appodeal {
    public static final int NON_SKIPPABLE_VIDEO = 1 << 8;

    private static NonSkippableVideoCallbacks nonSkippableVideoCallbacks;
    /** Marks the posted failures of non-skippable video loads, so destroy can cancel them. */
    private static final Object NON_SKIPPABLE_VIDEO_LOAD = new Object();
    private static Handler mainHandler;

    private Appodeal() {
    }

    /**
     * Starts loading the given ad types. A non-skippable video load fails: the failure is posted to
     * the main looper and reaches the callbacks set when it runs, so callbacks set right after this
     * call are told.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
        if ((adTypes & NON_SKIPPABLE_VIDEO) == 0) {
            return;
        }
        Runnable failure = () -> {
            NonSkippableVideoCallbacks callbacks = nonSkippableVideoCallbacks;
            if (callbacks != null) {
                callbacks.onNonSkippableVideoFailedToLoad();
            }
        };
        handler().postAtTime(failure, NON_SKIPPABLE_VIDEO_LOAD, SystemClock.uptimeMillis());
    }

    /** The callbacks for later non-skippable video events; null stops them. */
    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        nonSkippableVideoCallbacks = callbacks;
    }

    /**
     * Shows a loaded ad of the given types and tells whether one was shown. No load ever succeeds
     * here, so nothing is loaded and the answer is always false; the failed load is reported
     * through onNonSkippableVideoFailedToLoad instead.
     */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    /** Drops the ad types' state: non-skippable video loads in progress are cancelled unreported. */
    public static void destroy(int adTypes) {
        if ((adTypes & NON_SKIPPABLE_VIDEO) != 0) {
            handler().removeCallbacksAndMessages(NON_SKIPPABLE_VIDEO_LOAD);
        }
    }

    /** One handler on the main looper, remade if the main looper was replaced. */
    private static Handler handler() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }
}
