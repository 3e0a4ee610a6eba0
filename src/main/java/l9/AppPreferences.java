/*
 * Wraps the private app_prefs file with typed string and int reads and writes. A fresh wrapper is
 * built from the application context on each getInstance call.
 */
package l9;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // Using the application context keeps the wrapper from holding on to a passed activity.
        preferences = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The Context caches its SharedPreferences, so a new wrapper per call is cheap and always
     * reads the current application's file.
     */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public String getString(String key) {
        // Returns null when the key was never written.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // An unset key reads as 0, which cannot be told apart from a stored 0.
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
