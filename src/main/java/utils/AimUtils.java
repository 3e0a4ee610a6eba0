/*
 * Maps aim image names to drawable resources and URIs, and supplies the pixel sizes used for aims:
 * a base of 50 and a default of 100. Every lookup goes through getResId, so the other accessors
 * inherit its 0 result for an unknown name. handleError is the shared reaction when a system
 * screen cannot be opened: it logs and shows a long toast.
 */
package utils;

import android.content.ContentResolver;
import android.widget.Toast;

import app.App;

import com.obravex.customaim.model.Aim;

/**
 * Aim images are drawables named after the aim (ic_1, ic_pro_1, ...); sizes are in pixels.
 */
public final class AimUtils {
    private static final int BASE_SIZE = 50;
    private static final int DEFAULT_SIZE = 100;

    private AimUtils() {}

    /** The drawable id for an image name, 0 if there is none. */
    public static int getResId(String imageName) {
        return App.get().getResources().getIdentifier(imageName, "drawable", App.get().getPackageName());
    }

    public static int getImageRes(String imageName) {
        return getResId(imageName);
    }

    /** An android.resource URI for the image, for Glide. */
    public static String getImageUrl(String imageName) {
        // The id is resolved at call time, so an unknown name yields a URI ending in /0.
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + App.get().getPackageName() + "/" + getResId(imageName);
    }

    public static int getBaseSize() {
        return BASE_SIZE;
    }

    public static int getDefaultSize() {
        return DEFAULT_SIZE;
    }

    /** The size seek bar's position for an aim: its saved size, or the default size if none. */
    public static int getProgressFor(Aim aim) {
        // A stored offsetX of 0 counts as unset and falls back to 100; offsetX 60 gives position
        // 60.
        return aim.getOffsetX() != 0 ? aim.getOffsetX() : DEFAULT_SIZE;
    }

    /** Tells the user that a system screen this phone needs could not be opened. */
    public static void handleError() {
        // A fresh exception is passed only so the log line carries a stack trace.
        Logger.logError(new IllegalStateException(), "system settings screen not available");
        Toast.makeText(App.get(), "Your phone is not supported", Toast.LENGTH_LONG).show();
    }
}
