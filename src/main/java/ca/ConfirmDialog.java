/*
 * Collects dialog texts and callbacks through chained setters and builds a new AlertDialog from
 * them on each show. The dialog from the latest show is kept, so dismiss, and callbacks that
 * receive this ConfirmDialog, can close it.
 */
package ca;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A yes/no dialog over AppCompat's AlertDialog, set up with fluent setters and shown with show().
 * The type picks the icon: TYPE_INFO, TYPE_WARNING or TYPE_QUESTION; any other type shows none.
 * A button with a callback passes this ConfirmDialog to it; without one it only dismisses.
 */
public class ConfirmDialog {

    /** Called when a button is tapped. */
    public interface Callback {
        /**
         * Receives the ConfirmDialog rather than the AlertDialog, so the callback can call
         * dismiss.
         */
        void onClick(ConfirmDialog dialog);
    }

    /**
     * Type codes passed to the constructor and turned into icons by iconFor.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_QUESTION = 3;

    private final Context context;
    private final int type;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private Callback positiveCallback;
    private Callback negativeCallback;
    /**
     * Set by show, and null before the first show, which dismiss allows for. A second show
     * replaces it, so dismiss then closes only the latest dialog.
     */
    private AlertDialog dialog;

    public ConfirmDialog(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public ConfirmDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public ConfirmDialog setPositiveCallback(Callback positiveCallback) {
        this.positiveCallback = positiveCallback;
        return this;
    }

    public ConfirmDialog setNegativeCallback(Callback negativeCallback) {
        this.negativeCallback = negativeCallback;
        return this;
    }

    /** Builds the AlertDialog from the values set so far and shows it. */
    public void show() {
        // Built again on every call, so setters called after show apply only to the next show.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
        // iconFor returns 0 for unknown types. 0 is never a resource id, so no icon is set.
        int icon = iconFor(type);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        // A button whose text was never set is left out.
        if (positiveText != null) {
            // The listener captures the callback held at show time. A callback set later is used
            // only after show runs again.
            builder.setPositiveButton(positiveText, buttonListener(positiveCallback));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, buttonListener(negativeCallback));
        }
        dialog = builder.show();
    }

    /**
     * The which argument is ignored, because each button gets its own listener built with its own
     * callback.
     */
    private DialogInterface.OnClickListener buttonListener(final Callback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onClick(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        };
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Static and package-private, so the mapping needs no dialog. For example, TYPE_WARNING (2)
     * gives the platform alert icon and 7 gives 0.
     */
    static int iconFor(int type) {
        switch (type) {
            case TYPE_INFO:
                return android.R.drawable.ic_dialog_info;
            case TYPE_WARNING:
                return android.R.drawable.ic_dialog_alert;
            case TYPE_QUESTION:
                return android.R.drawable.ic_menu_help;
            default:
                return 0;
        }
    }
}
