/*
 * Stand-in for Firebase Crashlytics: the crash server can't be reached from here, so a recorded
 * exception goes to the Android log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception recorded", throwable);
    }
}
