/*
 * Shows a fixed list of reviews in a RecyclerView. onCreateViewHolder inflates one
 * ItemRatingBinding row per holder with the shared inflater. onBindViewHolder copies each review's
 * text, reviewer and picture into its row and shows five filled stars.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.StoryItem
import ui.binding.ItemRatingBinding

/** User reviews of the premium screen, each with the reviewer's picture and five stars. */
class StoryAdapter(context: Context, private val items: List<StoryItem>) :
    RecyclerView.Adapter<StoryAdapter.StoryViewHolder>() {

    /**
     * Created once from the constructor's context and reused for every row.
     */
    private val inflater = LayoutInflater.from(context)

    class StoryViewHolder(val binding: ItemRatingBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder =
        StoryViewHolder(ItemRatingBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        val item = items[position]
        holder.binding.titleText.text = item.text
        holder.binding.valueText.text = item.reviewer
        holder.binding.avatarImage.setImageResource(item.drawableRes)
        // Every review shows STARS out of STARS, the same for every item, because StoryItem
        // carries no rating.
        holder.binding.ratingBar.setNumberOfStars(STARS)
        holder.binding.ratingBar.setRating(STARS.toFloat())
    }

    override fun getItemCount(): Int = items.size

    companion object {
        private const val STARS = 5
    }
}
