/*
 * Supplies RecyclerView with rows from a list of items. onCreateViewHolder inflates the layout
 * that getLayoutResId picks for the view type, wraps it in a RecyclerViewHolder and attaches click
 * and long-click handlers once per holder. onBindViewHolder hands the item at the position to the
 * subclass's bindViewHolder. The list is held by reference and changed in place by addData. The
 * handlers read the holder's position at tap time, so they stay correct after inserts.
 */
package recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout: subclasses bind one item to its holder, and a tap or long
 * tap on a row reports the adapter, the row and its position.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Set from the parent each time a holder is created, so it stays null until the first row is
     * created.
     */
    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public RecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes an empty one, so getItemCount and addData never see null. The passed
        // list itself is kept, not copied, so it must be mutable for addData to work.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        // Redraws every row, because nothing is known about what changed.
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void addData(T item) {
        data.add(item);
        // Only the new last row is announced, so the existing rows keep their views.
        notifyItemInserted(data.size() - 1);
    }

    /** The item at a position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    protected int getLayoutResId(int viewType) {
        return layoutResId;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(getLayoutResId(viewType), parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time: a row that has moved since binding reports its current
                // position, and a row being removed reports NO_POSITION and is ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(RecyclerAdapter.this, view, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getAdapterPosition();
                // Returns false, leaving the long tap unhandled, when no listener is set or the
                // position is gone; otherwise the listener's answer decides.
                return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && onItemLongClickListener.onItemLongClick(RecyclerAdapter.this, view, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Unlike getItem, this reads the list directly, without a range check.
        bindViewHolder(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    protected abstract void bindViewHolder(RecyclerViewHolder holder, T data);

    public interface OnItemClickListener {
        void onItemClick(RecyclerAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerAdapter adapter, View view, int position);
    }
}
