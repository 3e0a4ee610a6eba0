/*
 * Binds the activity_upgrade layout's root and its close button. inflate creates the layout,
 * optionally adds it to a parent and passes it to bind. bind looks up the button by id and either
 * builds the binding or throws, naming the missing id. Callers set getRoot as the content view and
 * attach the close action to closeButton.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obravex.customaim.R;

import views.ViewFinder;

/**
 * Views of the inflated upgrade screen. A binding is only ever built by bind, which throws rather
 * than return one with a null field.
 */
public final class UpgradeBinding {
    private final LinearLayout rootView;

    public final ImageView closeButton;

    private UpgradeBinding(LinearLayout rootView, ImageView closeButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static UpgradeBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout params of the layout's root element are not applied.
        return inflate(inflater, null, false);
    }

    public static UpgradeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached and added by hand, so root is always the inflated layout.
        View root = inflater.inflate(R.layout.activity_upgrade, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a LinearLayout or the final cast throws ClassCastException.
     */
    public static UpgradeBinding bind(View rootView) {
        // id holds the view looked up last, so a missing one can be reported.
        int id;
        // Breaking out skips the return, so a missing close button falls through to the error
        // below.
        missingId: {
            id = R.id.closeButton;
            ImageView closeButton = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            return new UpgradeBinding((LinearLayout) rootView, closeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Example: if the layout has no closeButton, the message ends with the app package's
        // id/closeButton name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
