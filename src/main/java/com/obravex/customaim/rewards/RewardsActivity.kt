/*
 * Runs the coin rewards screen, where users watch rewarded ads to earn coins and spend coins on
 * rewards listed from RewardType. loadAd fetches one rewarded ad with up to four tries in a row,
 * toggling a progress bar and the empty container that serves as the tap target. showAd plays a
 * loaded ad and reloads after it is dismissed. Earned amounts go to the app's userRewardManager,
 * and RewardClaimListener deducts costs and extends ad-free or premium end times there. The
 * balance text and history list are refreshed after changes, and the screen closes on resume once
 * PremiumStatus reports a purchase.
 */
package com.obravex.customaim.rewards

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.App
import coins.CoinHistoryAdapter
import coins.RewardType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.obravex.customaim.R
import com.obravex.customaim.premuim.UpgradeActivity
import ui.binding.ListScreenBinding
import premium.PremiumStatus
import java.util.concurrent.TimeUnit

class RewardsActivity : AppCompatActivity() {
    val binding by lazy {
        ListScreenBinding.inflate(layoutInflater)
    }
    /**
     * Holds a loaded ad until it is shown or fails; null means a new load is needed.
     */
    private var rewardedAd: RewardedAd? = null
    private var isLoading = false
    /**
     * Counts consecutive failed loads; reset to zero on success or on a tap with no ad ready.
     */
    private var attemptCount = 0
    private fun loadAd() {
        binding.progressBar.visibility = View.VISIBLE
        binding.emptyContainer.visibility = View.GONE
        // Skips loading when an ad is already held or four attempts have failed.
        if (rewardedAd == null && attemptCount < 4) {
            isLoading = true
            val adRequest = AdRequest.Builder().build()

            RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d("RewardActivity", adError.message)
                        isLoading = false
                        rewardedAd = null
                        // Retries at once until four failures: counts 1, 2 and 3 trigger another
                        // load, and at 4 the spinner hides and the tap target shows.
                        attemptCount++
                        if (attemptCount < 4) {
                            loadAd()
                        } else {
                            binding.progressBar.visibility = View.GONE
                            binding.emptyContainer.visibility = View.VISIBLE
                        }

                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        Log.d("RewardActivity", "Ad was loaded.")
                        rewardedAd = ad
                        isLoading = false
                        binding.progressBar.visibility = View.GONE
                        // The container is shown here so a tap can play the loaded ad through
                        // showAd.
                        binding.emptyContainer.visibility = View.VISIBLE
                        attemptCount = 0
                    }
                })
        }
    }

    private fun updateRewardList() {
        // Title and list are hidden together when there is no history; otherwise a new adapter is
        // built over the current history on each call.
        val history = App.app.userRewardManager.rewardHistory
        if (history.isEmpty()) {
            binding.titleText.visibility = View.GONE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.titleText.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.VISIBLE
            binding.recyclerView.layoutManager = LinearLayoutManager(this)
            binding.recyclerView.adapter = CoinHistoryAdapter(history)
        }
    }

    private fun setupRewardsRecycler() {
        // The same list goes to the adapter and the listener, so a clicked position indexes the
        // reward that was displayed.
        val rewards = RewardType.values().toList()
        val adapter = RewardsAdapter(this, rewards, RewardClaimListener(rewards, this))
        binding.secondRecyclerView.adapter = adapter
        binding.secondRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.secondRecyclerView.setHasFixedSize(true)
    }

    private fun showAd() {
        if (rewardedAd != null) {
            rewardedAd?.apply {
                fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d("RewardActivity", "Ad was dismissed.")
                        // A shown ad can't be shown again, so it is dropped and the next one is
                        // requested right away.
                        rewardedAd = null
                        loadAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when ad fails to show.
                        Log.d("RewardActivity", "Ad failed to show.")
                        // The ad is dropped without reloading; the next tap finds null and starts
                        // a fresh load.
                        rewardedAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("RewardActivity", "Ad showed fullscreen content.")
                    }
                }
            }
            // The reward callback adds the ad's reward amount to the coin balance and refreshes
            // the balance text.
            rewardedAd?.show(this) { rewardItem ->
                onRewardEarned(rewardItem)
            }
        } else {
            // A tap asks again, with four fresh attempts.
            attemptCount = 0
            loadAd()
        }
    }

    private fun onRewardEarned(rewardItem: RewardItem) {
        App.app.userRewardManager.addCoins(rewardItem.amount)
        updateCoinsText()
    }

    private fun updateCoinsText() {
        binding.subtitleText.text =
            getString(R.string.coins_bal_value, App.app.userRewardManager.coins.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        updateCoinsText()
        setupRewardsRecycler()
        updateRewardList()
        loadAd()
        binding.emptyContainer.setOnClickListener {
            showAd()
        }
    }

    override fun onDestroy() {
        // Detaching the callback keeps the ad from calling back into this activity after it is
        // destroyed.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Returning from a purchase closes the screen, since PremiumStatus is marked when
        // UpgradeActivity sees a purchased state.
        if (PremiumStatus.instance.isPurchased()) finish()
    }

    /**
     * Handles taps on reward rows by checking the balance against the reward's cost, deducting it,
     * then applying the reward through the same manager.
     */
    class RewardClaimListener(
        private val list: List<RewardType>,
        private val activity: RewardsActivity
    ) :
        RewardsAdapter.OnRewardClickListener {
        override fun onRewardClick(position: Int) {
            val rewardManager = App.app.userRewardManager
            val reward = list[position]
            if (rewardManager.coins >= reward.cost) {
                rewardManager.spendCoins(reward.cost)
                activity.updateCoinsText()
                when (reward) {
                    RewardType.RemoveAdsOneDay -> {
                        if (rewardManager.isAdFreeActive()) {
                            // An active window is extended from its current end; otherwise it
                            // starts now. With one hour left, a one-day redemption leaves 25
                            // hours.
                            rewardManager.adFreeUntil += TimeUnit.DAYS.toMillis(1)
                        } else {
                            rewardManager.adFreeUntil =
                                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
                        }
                    }

                    RewardType.RemoveAdsThreeDay -> {
                        if (rewardManager.isAdFreeActive()) {
                            rewardManager.adFreeUntil += TimeUnit.DAYS.toMillis(3)
                        } else {
                            rewardManager.adFreeUntil =
                                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3)
                        }
                    }

                    RewardType.UnlockPremiumFeatureOneDay -> {
                        // Premium time stacks the same way, adding one day per redemption.
                        if (rewardManager.isPremiumActive()) {
                            rewardManager.premiumUntil += TimeUnit.DAYS.toMillis(1)
                        } else {
                            rewardManager.premiumUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
                        }
                    }

                    RewardType.UnlockPremiumFeature -> {
                        // The cost has already been deducted at this point; returning skips the
                        // toast and history refresh while the subscription screen opens.
                        UpgradeActivity.startSubscription(activity)
                        return
                    }
                }
                Toast.makeText(activity, "Reward redeemed!", Toast.LENGTH_SHORT).show()
                activity.updateRewardList()
            } else {
                // Nothing is deducted when the balance is below the cost; a balance exactly equal
                // to the cost is enough.
                Toast.makeText(activity, "Not enough coins!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
