/*
 * Chooses each row's layout from its item's type. Subclasses register pairs of type and layout,
 * getItemViewType reads the item's type, and the base onCreateViewHolder asks getLayoutResId for
 * the matching layout.
 */
package recycler;

import android.util.SparseIntArray;

import java.util.List;

import adapter.ItemTypeProvider;

/** A list adapter whose rows take their layout from each item's type. */
public abstract class MultiTypeRecyclerAdapter<T extends ItemTypeProvider> extends RecyclerAdapter<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    public MultiTypeRecyclerAdapter(List<T> data) {
        // The base class's single layout is never used, because getLayoutResId is overridden
        // below.
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // SparseIntArray returns 0 for an unregistered type, so every type an item can report must
        // be added with addItemType before rows are created.
        return layouts.get(viewType);
    }
}
