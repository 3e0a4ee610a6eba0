/*
 * Lists rewards in a RecyclerView, inflating reward_item rows and binding each RewardType's title,
 * icon and coin cost. Each row's holder listens for its own clicks and passes its adapter position
 * to OnRewardClickListener. RewardsActivity implements that listener over the same list, so
 * positions line up.
 */
package com.obravex.customaim.rewards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coins.RewardType
import com.obravex.customaim.R

class RewardsAdapter(
    private val context: Context,
    private val rewardsList: List<RewardType>,
    private val onRewardClickListener: OnRewardClickListener
) :
    RecyclerView.Adapter<RewardsAdapter.RewardViewHolder>() {
    /**
     * Callers receive only a position, so they must index the same list that was handed to this
     * adapter.
     */
    interface OnRewardClickListener {
        fun onRewardClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.reward_item, parent, false)
        return RewardViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return rewardsList.size
    }

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        holder.bind(rewardsList[position])
    }

    inner class RewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val description: TextView = itemView.findViewById(R.id.description)
        private val valueText: TextView = itemView.findViewById(R.id.tvValue)
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val arrow: ImageView = itemView.findViewById(R.id.arrow)

        /**
         * The holder is its own click listener, set once when the row view is created and kept
         * across rebinds.
         */
        init {
            itemView.setOnClickListener(this)
        }

        fun bind(rewardType: RewardType) {
            description.text = rewardType.title
            // A free reward shows an arrow instead of a coin amount; any other cost shows the
            // amount and hides the arrow.
            if (rewardType.cost == 0) {
                valueText.visibility = View.GONE
                arrow.visibility = View.VISIBLE
            } else {
                valueText.visibility = View.VISIBLE
                arrow.visibility = View.GONE
            }
            valueText.text = context.getString(R.string.rec_reward_item_coins, rewardType.cost.toString())
            icon.setImageResource(rewardType.iconRes)

        }

        override fun onClick(v: View?) {
            // bindingAdapterPosition is read at click time, so it gives the row's current position
            // rather than the one it had when bound.
            onRewardClickListener.onRewardClick(bindingAdapterPosition)
        }
    }
}
