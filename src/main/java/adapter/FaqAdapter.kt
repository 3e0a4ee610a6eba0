/*
 * Binds each question and answer into one header row and toggles the answer for each row on its
 * own. The click listener is set once per holder in onCreateViewHolder, and onBindViewHolder runs
 * on every rebind. Both read the shared expanded set through showAnswer, so a tap and a later
 * rebind of a recycled holder show the same state.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.FaqItem
import ui.binding.ItemHeaderBinding

/** FAQ rows: the question is always shown, a tap on the row shows or hides the answer. */
class FaqAdapter(context: Context, private val items: List<FaqItem>) :
    RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /** Positions whose answer is shown, kept here so recycled rows show the right state. */
    private val expanded = HashSet<Int>()

    class FaqViewHolder(val binding: ItemHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        val holder = FaqViewHolder(ItemHeaderBinding.inflate(inflater, parent, false))
        holder.binding.root.setOnClickListener {
            // Read when the tap happens rather than when the holder is created, because the holder
            // is reused for other positions. NO_POSITION means the row is no longer bound to a
            // position, so the tap is ignored.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // The toggle works because remove returns false when the position was collapsed.
                // Tapping row 3 twice adds 3 to the set, then removes it.
                if (!expanded.remove(position)) {
                    expanded.add(position)
                }
                showAnswer(holder.binding, position in expanded)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        val item = items[position]
        holder.binding.titleText.text = item.question
        holder.binding.subtitleText.text = item.answer
        showAnswer(holder.binding, position in expanded)
    }

    override fun getItemCount(): Int = items.size

    private fun showAnswer(binding: ItemHeaderBinding, show: Boolean) {
        binding.contentLayout.visibility = if (show) View.VISIBLE else View.GONE
        // The arrow points up while the answer is open.
        binding.iconImage.rotation = if (show) 180f else 0f
    }
}
