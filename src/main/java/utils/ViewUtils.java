/*
 * View helpers. One turns touch drags on a view into moves of a window's layout params, which it
 * hands to a LayoutParamsCallback to apply; the other toggles the strike-through paint flag on a
 * text view.
 */
package utils;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import x9.LayoutParamsCallback;

public final class ViewUtils {
    private ViewUtils() {}

    /**
     * Dragging the view moves the window by the finger's travel; each move hands the updated
     * params to the callback, which applies them.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void makeDraggable(View view, final WindowManager.LayoutParams params,
            final LayoutParamsCallback callback) {
        // These fields hold the window and finger positions captured on the last ACTION_DOWN.
        // Moves are measured from them rather than from the previous move, so truncation to int
        // does not build up.
        view.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float touchX;
            private float touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = params.x;
                        startY = params.y;
                        // Raw screen coordinates are needed because the view moves with the
                        // window, so view-relative coordinates would shift under the finger.
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: window at x 100, finger down at 300 and now at 340.7 gives x =
                        // 100 + 40 = 140.
                        params.x = startX + (int) (event.getRawX() - touchX);
                        params.y = startY + (int) (event.getRawY() - touchY);
                        callback.onParamsChanged(params);
                        return true;
                    // Returning false for up, cancel and other actions leaves them to the view's
                    // own handling.
                    default:
                        return false;
                }
            }
        });
    }

    public static void setStrikeThrough(TextView textView, Boolean strikeThrough) {
        if (strikeThrough) {
            // OR and AND-NOT touch only the strike-through bit and leave other paint flags as they
            // were.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
