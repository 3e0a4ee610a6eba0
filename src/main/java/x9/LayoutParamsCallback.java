/*
 * Hands a window's changed layout params back to the owner that applies them, as ViewUtils' drag
 * handler does.
 */
package x9;

import android.view.WindowManager;

/** Receives a window's layout params after they change, to apply them. */
public interface LayoutParamsCallback {
    void onParamsChanged(WindowManager.LayoutParams params);
}
