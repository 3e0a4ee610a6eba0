/*
 * Gives typed access to the views of the list_screen layout: a LinearLayout root with two
 * RecyclerViews, a Toolbar, a ProgressBar, title and subtitle text, and the empty_container
 * layout. Calls run inflate, then bind, then the private constructor. The single-argument inflate
 * forwards with no parent. bind checks the seven children in a fixed order and throws a
 * NullPointerException naming the first one absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obravex.customaim.R;

import views.ViewFinder;

public final class ListScreenBinding {
    private final LinearLayout rootView;

    public final RecyclerView recyclerView;

    public final TextView titleText;

    public final TextView subtitleText;

    public final LinearLayout emptyContainer;

    public final ProgressBar progressBar;

    public final RecyclerView secondRecyclerView;

    public final Toolbar toolbar;

    private ListScreenBinding(LinearLayout rootView, RecyclerView recyclerView, TextView titleText,
            TextView subtitleText, LinearLayout emptyContainer, ProgressBar progressBar,
            RecyclerView secondRecyclerView, Toolbar toolbar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.emptyContainer = emptyContainer;
        this.progressBar = progressBar;
        this.secondRecyclerView = secondRecyclerView;
        this.toolbar = toolbar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent with no attaching leaves the root without LayoutParams from a container until
     * the caller adds it somewhere.
     */
    public static ListScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done by hand after inflating, so bind always gets the list_screen root and
        // not the parent that an attaching inflate would return.
        View root = inflater.inflate(R.layout.list_screen, parent, false);
        // This branch calls addView on parent, so a true flag with a null parent throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListScreenBinding bind(View rootView) {
        // id holds the view looked up last, so a missing one can be reported.
        int id;
        // Lookups run in the order of the fields. The first null breaks out with id still naming
        // that view; for example, a missing progressBar stops the scan before second_recycler and
        // toolbar are searched.
        missingId: {
            id = R.id.list_recycler;
            RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.list_title;
            TextView titleText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.list_subtitle;
            TextView subtitleText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.empty_container;
            LinearLayout emptyContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (emptyContainer == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.second_recycler;
            RecyclerView secondRecyclerView = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
            if (secondRecyclerView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a tree with another root type throws
            // ClassCastException here.
            return new ListScreenBinding((LinearLayout) rootView, recyclerView, titleText, subtitleText,
                    emptyContainer, progressBar, secondRecyclerView, toolbar);
        }
        // Only reached through a break, so id is always the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
