/*
 * Gives typed access to the views of the item_story layout: a ConstraintLayout root with title and
 * value text, a SimpleRatingBar, a circular avatar image and a details layout. inflate builds the
 * tree, and bind finds the five children in order. bind returns a binding only when all five are
 * present; otherwise it throws a NullPointerException naming the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.obravex.customaim.R;

import de.hdodenhof.circleimageview.CircleImageView;

import views.ViewFinder;

public final class ItemRatingBinding {
    private final ConstraintLayout rootView;

    public final TextView titleText;

    public final SimpleRatingBar ratingBar;

    public final CircleImageView avatarImage;

    public final LinearLayout detailsLayout;

    public final TextView valueText;

    private ItemRatingBinding(ConstraintLayout rootView, TextView titleText,
            SimpleRatingBar ratingBar, CircleImageView avatarImage, LinearLayout detailsLayout,
            TextView valueText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.ratingBar = ratingBar;
        this.avatarImage = avatarImage;
        this.detailsLayout = detailsLayout;
        this.valueText = valueText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ItemRatingBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The false flag plus the manual addView keeps the returned root the item itself; calling
        // with attachToParent true and a null parent throws on addView.
        View root = inflater.inflate(R.layout.item_story, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemRatingBinding bind(View rootView) {
        // id holds the view looked up last, so a missing one can be reported.
        int id;
        // Leaving the block early skips the return and lands on the error path. For example, if
        // rating_bar is missing, story_title was found, id holds R.id.rating_bar, and that name
        // goes into the message.
        missingId: {
            id = R.id.story_title;
            TextView titleText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.rating_bar;
            SimpleRatingBar ratingBar = (SimpleRatingBar) ViewFinder.findChildViewById(rootView, id);
            if (ratingBar == null) {
                break missingId;
            }

            id = R.id.story_avatar;
            CircleImageView avatarImage = (CircleImageView) ViewFinder.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.story_details;
            LinearLayout detailsLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (detailsLayout == null) {
                break missingId;
            }

            id = R.id.story_value;
            TextView valueText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
            return new ItemRatingBinding((ConstraintLayout) rootView, titleText, ratingBar, avatarImage,
                    detailsLayout, valueText);
        }
        // The numeric id is turned into its package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
