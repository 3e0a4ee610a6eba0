/*
 * Gives typed access to the views of the item_faq layout: a LinearLayout root with an icon, title,
 * subtitle, content layout and action layout. inflate builds the tree and hands its root to bind.
 * bind looks up the five children in order and either builds the binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.obravex.customaim.R;

import views.ViewFinder;

public final class ItemHeaderBinding {
    private final LinearLayout rootView;

    public final AppCompatImageView iconImage;

    public final TextView titleText;

    public final LinearLayout contentLayout;

    public final RelativeLayout actionLayout;

    public final TextView subtitleText;

    private ItemHeaderBinding(LinearLayout rootView, AppCompatImageView iconImage,
            TextView titleText, LinearLayout contentLayout, RelativeLayout actionLayout,
            TextView subtitleText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.actionLayout = actionLayout;
        this.subtitleText = subtitleText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach false and adds the view itself, so bind receives the layout root
        // rather than the parent. A true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.item_faq, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemHeaderBinding bind(View rootView) {
        // id holds the view looked up last, so a missing one can be reported.
        int id;
        // A null lookup breaks to the code after this block with id still set to the failing id.
        // For example, a missing faq_action leaves id equal to R.id.faq_action.
        missingId: {
            id = R.id.faq_icon;
            AppCompatImageView iconImage = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.faq_title;
            TextView titleText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.faq_content;
            LinearLayout contentLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.faq_action;
            RelativeLayout actionLayout = (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = R.id.faq_subtitle;
            TextView subtitleText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new ItemHeaderBinding((LinearLayout) rootView, iconImage, titleText, contentLayout,
                    actionLayout, subtitleText);
        }
        // The id becomes a readable resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
