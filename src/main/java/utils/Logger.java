/*
 * Thin wrappers over the Android log under one shared tag. log writes at warning level, and
 * logError and logException at error level; logException prefixes its message with "exception:" so
 * those lines can be told apart.
 */
package utils;

import android.util.Log;

/**
 * Writes errors to the Android log. An instance also serves as the load task's parameter.
 */
public class Logger {
    private static final String TAG = "CustomAim";

    public static void log(Throwable throwable, String message) {
        Log.w(TAG, message, throwable);
    }

    public static void logError(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }

    public static void logException(Throwable throwable, String message) {
        Log.e(TAG, "exception: " + message, throwable);
    }
}
