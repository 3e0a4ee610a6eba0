/*
 * Gives every list or grid item an inset of half the spacing on each side, so two neighbours end
 * up a full spacing apart while outer edges get half.
 */
package views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Puts the same gap around every item of a list or grid. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division rounds down: spacing 5 gives 2 per side and a gap of 4 between items.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
