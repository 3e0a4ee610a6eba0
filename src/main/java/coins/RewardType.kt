/*
 * Pairs each coin reward with its title, its coin price and its icon.
 */
package coins

import com.obravex.customaim.R

/**
 * What coins can buy on the rewards screen, in the order the list shows them. A cost of 0 marks
 * an entry that is not bought with coins: its row shows an arrow and opens the subscription
 * screen.
 */
enum class RewardType(val title: String, val cost: Int, val iconRes: Int) {
    RemoveAdsOneDay("Remove ads for 1 day", 50, R.drawable.reward_ic_remove_ads_one_day),
    RemoveAdsThreeDay("Remove ads for 3 days", 120, R.drawable.reward_ic_remove_ads_three_day),
    UnlockPremiumFeatureOneDay("Unlock pro aims for 1 day", 80, R.drawable.reward_ic_premium_one_day),
    /**
     * The only entry with cost 0, so it is the one row sent to the subscription screen.
     */
    UnlockPremiumFeature("Get premium", 0, R.drawable.reward_ic_premium),
}
