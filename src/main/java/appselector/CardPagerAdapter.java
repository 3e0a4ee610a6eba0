/*
 * Serves ViewPager pages, each a card holding a three-column grid of Aim items. addPage appends to
 * three parallel lists indexed by page position (items, toggle flag, card slot); instantiateItem
 * inflates a page, builds its grid and records its card, and destroyItem empties the slot again,
 * so getCard returns null for pages not currently instantiated.
 */
package appselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.obravex.customaim.R;
import com.obravex.customaim.model.Aim;

import java.util.ArrayList;
import java.util.List;

import recycler.RecyclerAdapter;
import views.SpacingItemDecoration;

/**
 * Displays a list of Aim objects.
 */
public class CardPagerAdapter extends PagerAdapter implements CardProvider {
    List<ArrayList<Aim>> pages = new ArrayList<>();
    private List<CardView> cardViews;
    private ArrayList<Boolean> toggleStates;
    /**
     * One listener shared by all pages; each addPage call replaces it, so the last one passed
     * receives every click.
     */
    SelectionListener listener;
    /**
     * Taken from the first card inflated while it is still zero, then reused as the base for every
     * card's maximum elevation.
     */
    private float cardElevation;

    public CardPagerAdapter() {
        cardViews = new ArrayList<>();
        toggleStates = new ArrayList<>();
    }

    private void setupPage(ArrayList<Aim> data, View page, Boolean enableToggle) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(page.getContext(), 3);
        RecyclerView recyclerView = page.findViewById(R.id.recycler_view);
        ImageView toggle = page.findViewById(R.id.toggle_image);
        if (enableToggle) toggle.setVisibility(View.VISIBLE);
        else toggle.setVisibility(View.GONE);
        int spacingInPixels = page.getContext().getResources().getDimensionPixelSize(R.dimen.card_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        recyclerView.setLayoutManager(gridLayoutManager);
        // Toggle pages use the toggle row layout and show the toggle icon; a click reports the
        // grid position within this page plus the page's toggle flag, not the page index.
        recyclerView.setAdapter(new AimAdapter(enableToggle ? R.layout.item_aim_toggle : R.layout.item_aim, data, (adapter, view, position) -> {
            onItemClicked(enableToggle, adapter, view, position);
        }));

    }

    private void onItemClicked(Boolean selectionEnabled, RecyclerAdapter adapter, View view, int position) {
        listener.onSelected(position, selectionEnabled);
    }

    @Override
    public CardView getCard(int position) {
        return cardViews.get(position);
    }

    @Override
    public float getElevation() {
        return cardElevation;
    }

    public void addPage(ArrayList<Aim> aims, boolean selectionEnabled, SelectionListener listener) {
        // A null placeholder keeps cardViews the same length as pages so instantiateItem and
        // destroyItem can set slots by position.
        cardViews.add(null);
        pages.add(aims);
        toggleStates.add(selectionEnabled);
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        cardViews.set(position, null);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext())
                .inflate(R.layout.card_page, container, false);
        container.addView(page);
        setupPage(pages.get(position), page, toggleStates.get(position));
        CardView cardView = page.findViewById(R.id.card_view);

        if (cardElevation == 0) {
            cardElevation = cardView.getCardElevation();
        }

        // With a captured elevation of 2, the maximum elevation becomes 16.
        cardView.setMaxCardElevation(cardElevation * 8);
        cardViews.set(position, cardView);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    public interface SelectionListener {
        void onSelected(int position, boolean selectionEnabled);
    }
}
