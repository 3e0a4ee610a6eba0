/*
 * Gives typed access to the views of the edit_profile layout: a CoordinatorLayout root plus
 * fifteen child views. Calls run inflate, then bind, then the private constructor. inflate builds
 * the view tree, bind looks up each child by id in a fixed order, and the constructor only stores
 * what bind found. A missing child stops bind at the first absent id and throws a
 * NullPointerException that names it, so a returned binding has every child field set to a
 * non-null view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obravex.customaim.R;

import de.hdodenhof.circleimageview.CircleImageView;

import views.ViewFinder;

public final class EditProfileBinding {
    /**
     * Kept private and handed out through getRoot; typed as CoordinatorLayout because bind casts
     * the given root to that type.
     */
    private final CoordinatorLayout rootView;

    public final LinearLayout header;

    public final LinearLayout footer;

    public final FloatingActionButton fabAdd;

    public final EditText nameInput;

    public final FrameLayout avatarContainer;

    public final LinearLayout firstSection;

    public final LinearLayout secondSection;

    public final Button saveButton;

    public final Button cancelButton;

    public final CircleImageView avatarImage;

    public final TextView nameLabel;

    public final TextView emailLabel;

    public final LinearLayout detailsContainer;

    public final TextView detailsText;

    public final LinearLayout bottomContainer;

    private EditProfileBinding(CoordinatorLayout rootView, LinearLayout header, LinearLayout footer,
            FloatingActionButton fabAdd, EditText nameInput, FrameLayout avatarContainer,
            LinearLayout firstSection, LinearLayout secondSection, Button saveButton,
            Button cancelButton, CircleImageView avatarImage, TextView nameLabel,
            TextView emailLabel, LinearLayout detailsContainer, TextView detailsText,
            LinearLayout bottomContainer) {
        this.rootView = rootView;
        this.header = header;
        this.footer = footer;
        this.fabAdd = fabAdd;
        this.nameInput = nameInput;
        this.avatarContainer = avatarContainer;
        this.firstSection = firstSection;
        this.secondSection = secondSection;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.avatarImage = avatarImage;
        this.nameLabel = nameLabel;
        this.emailLabel = emailLabel;
        this.detailsContainer = detailsContainer;
        this.detailsText = detailsText;
        this.bottomContainer = bottomContainer;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root's layout_ attributes are not turned
     * into LayoutParams; the caller must place getRoot() in a hierarchy itself.
     */
    public static EditProfileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies LayoutParams even when attachToParent is false; when attachToParent is true,
     * parent must be non-null, since addView is called on it directly.
     */
    public static EditProfileBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always passing false here and adding the view below means bind gets the layout's own
        // root; LayoutInflater returns the parent instead when it attaches.
        View root = inflater.inflate(R.layout.edit_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any tree already inflated from edit_profile. Lookups run in field order, and the
     * first null ends them.
     */
    public static EditProfileBinding bind(View rootView) {
        // id holds the view looked up last, so a missing one can be reported.
        int id;
        // Each null lookup breaks out of this labelled block to the error path below, so reaching
        // the return means all fifteen children were found. For example, if frame_container is
        // absent, the four lookups before it succeed, id still holds R.id.frame_container at the
        // break, and the exception names that id.
        missingId: {
            id = R.id.header;
            LinearLayout header = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.footer;
            LinearLayout footer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.fab_add;
            FloatingActionButton fabAdd = (FloatingActionButton) ViewFinder.findChildViewById(rootView, id);
            if (fabAdd == null) {
                break missingId;
            }

            id = R.id.name_input;
            EditText nameInput = (EditText) ViewFinder.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = R.id.frame_container;
            FrameLayout avatarContainer = (FrameLayout) ViewFinder.findChildViewById(rootView, id);
            if (avatarContainer == null) {
                break missingId;
            }

            id = R.id.first_section;
            LinearLayout firstSection = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (firstSection == null) {
                break missingId;
            }

            id = R.id.second_section;
            LinearLayout secondSection = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (secondSection == null) {
                break missingId;
            }

            id = R.id.save_button;
            Button saveButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.cancel_button;
            Button cancelButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.avatar_image;
            CircleImageView avatarImage = (CircleImageView) ViewFinder.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.name_label;
            TextView nameLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (nameLabel == null) {
                break missingId;
            }

            id = R.id.email_label;
            TextView emailLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (emailLabel == null) {
                break missingId;
            }

            id = R.id.details_container;
            LinearLayout detailsContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (detailsContainer == null) {
                break missingId;
            }

            id = R.id.details_text;
            TextView detailsText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (detailsText == null) {
                break missingId;
            }

            id = R.id.bottom_container;
            LinearLayout bottomContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (bottomContainer == null) {
                break missingId;
            }

            // Throws ClassCastException if the given root is not a CoordinatorLayout, even when
            // every child was found.
            return new EditProfileBinding((CoordinatorLayout) rootView, header, footer, fabAdd, nameInput,
                    avatarContainer, firstSection, secondSection, saveButton, cancelButton, avatarImage,
                    nameLabel, emailLabel, detailsContainer, detailsText, bottomContainer);
        }
        // Reached only through a break, so id is the failed lookup; getResourceName turns the
        // number into its package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
