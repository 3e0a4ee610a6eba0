/*
 * Gives row-binding code cached, typed view lookups: the first getView for an id searches the row,
 * and later calls return the stored view.
 */
package recycler;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A holder that finds its row's views by id once and keeps them. */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A stored null reads as absent, so an id that is not in the row is searched for again on
        // every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException where
        // the result is assigned.
        return (T) view;
    }
}
