/*
 * Provides one static setter that gives a TextView new text only when the characters differ,
 * treating null as empty.
 */
package adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text setter used by the data bindings. Like a binding adapter, it leaves the view alone when the
 * text has not changed, so bound views are not relaid out on every rebind.
 */
public final class TextViewAdapter {
    private TextViewAdapter() {
    }

    /** Sets text on view unless it already shows the same characters; null counts as empty. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence newText = text == null ? "" : text;
        // The comparison goes character by character, so equal text held in another CharSequence
        // type still counts as unchanged.
        if (TextUtils.equals(view.getText(), newText)) {
            return;
        }
        view.setText(newText);
    }
}
