/*
 * Holds typed references to the toolbar and to the three permission rows of the
 * activity_permission layout, each row being a layout with its button. inflate creates the layout,
 * optionally adds it to a parent and hands it to bind. bind looks up each view by id inside the
 * root and either builds the binding or throws, naming the first missing id. Callers use getRoot
 * as the content view and the public fields to wire up the buttons.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.obravex.customaim.R;

import views.ViewFinder;

/**
 * Views of the inflated permission layout. A binding is only ever built by bind, which throws
 * rather than return one with a null field, so every public field is non-null.
 */
public final class PermissionBinding {
    /**
     * Kept private and exposed through getRoot as the layout's outer LinearLayout.
     */
    private final LinearLayout rootView;

    public final Toolbar toolbar;

    public final LinearLayout notificationLayout;

    public final Button notificationButton;

    public final LinearLayout batteryLayout;

    public final Button batteryButton;

    public final LinearLayout overlayLayout;

    public final Button overlayButton;

    private PermissionBinding(LinearLayout rootView, Toolbar toolbar, LinearLayout notificationLayout,
            Button notificationButton, LinearLayout batteryLayout, Button batteryButton,
            LinearLayout overlayLayout, Button overlayButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.notificationLayout = notificationLayout;
        this.notificationButton = notificationButton;
        this.batteryLayout = batteryLayout;
        this.batteryButton = batteryButton;
        this.overlayLayout = overlayLayout;
        this.overlayButton = overlayButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PermissionBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout params of the layout's root element are not applied, because
        // the inflater has no parent to build them against.
        return inflate(inflater, null, false);
    }

    public static PermissionBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToParent false and added by hand, so root is always the inflated
        // layout and bind searches it.
        View root = inflater.inflate(R.layout.activity_permission, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the children in a fixed order and reports only the first one missing. rootView must
     * be a LinearLayout or the final cast throws ClassCastException.
     */
    public static PermissionBinding bind(View rootView) {
        // id holds the view looked up last, so a missing one can be reported.
        int id;
        // A labelled block: each lookup breaks out as soon as a view is absent, skipping the
        // return, so control falls through to the error with id still holding the failed lookup.
        missingId: {
            id = R.id.toolbar;
            // When a view with this id exists but has another type, the cast throws
            // ClassCastException instead of the missing-view error.
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.notification_layout;
            LinearLayout notificationLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (notificationLayout == null) {
                break missingId;
            }

            id = R.id.notification_button;
            Button notificationButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (notificationButton == null) {
                break missingId;
            }

            id = R.id.battery_layout;
            LinearLayout batteryLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (batteryLayout == null) {
                break missingId;
            }

            id = R.id.battery_button;
            Button batteryButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (batteryButton == null) {
                break missingId;
            }

            id = R.id.overlay_layout;
            LinearLayout overlayLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (overlayLayout == null) {
                break missingId;
            }

            id = R.id.overlay_button;
            Button overlayButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (overlayButton == null) {
                break missingId;
            }

            return new PermissionBinding((LinearLayout) rootView, toolbar, notificationLayout,
                    notificationButton, batteryLayout, batteryButton, overlayLayout, overlayButton);
        }
        // getResourceName gives the "package:type/name" form of id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // For example, if the battery button is absent, the message names the battery_button id,
        // and the overlay views are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
