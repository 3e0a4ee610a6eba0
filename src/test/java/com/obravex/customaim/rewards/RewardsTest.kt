/*
 * Robolectric tests for the rewards screen and the non-skippable video screen. The rewards screen
 * spends coins held by the app-wide userRewardManager on ad-free and premium periods, and earns
 * coins through rewarded ads. The helpers read the screen through its list layout: the second
 * recycler holds the redeem rows, the first holds redeem history, and the subtitle shows the
 * balance. Failed ad loads are counted from "No fill" messages logged under the RewardActivity
 * tag. The video screen is driven by Appodeal, whose non-skippable load always fails.
 */
package com.obravex.customaim.rewards

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.App
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NonSkippableVideoCallbacks
import com.google.android.gms.ads.rewarded.RewardedAd
import com.obravex.customaim.NonSkippableVideActivity
import com.obravex.customaim.R
import com.obravex.customaim.premuim.SubscriptionActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import premium.PremiumStatus

@RunWith(RobolectricTestRunner::class)
class RewardsTest {
    private val day = 86_400_000L
    /**
     * Re-reads App.app each time, so it always points at the current application's manager.
     */
    private val mur get() = App.app.userRewardManager

    private fun start() = Robolectric.buildActivity(RewardsActivity::class.java).setup()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun RewardsActivity.v(id: Int) = findViewById<View>(id)
    private fun RewardsActivity.coins() = findViewById<TextView>(R.id.list_subtitle).text.toString()
    /**
     * Clicks the item view of the redeem row at the given adapter position; that row must already
     * be laid out, or the double-bang throws.
     */
    private fun RewardsActivity.tap(row: Int) {
        val list = findViewById<RecyclerView>(R.id.second_recycler)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }
    private fun fails() = ShadowLog.getLogsForTag("RewardActivity").count { it.msg.startsWith("No fill") }

    @Test
    fun redeemRowsAndHistory() {
        mur.addCoins(50)
        val a = start().get()
        val list = a.findViewById<RecyclerView>(R.id.second_recycler)
        // There are four redeem rows: row 0 shows a price, and row 3 shows an arrow and opens the
        // subscription screen.
        assertEquals(4, list.adapter!!.itemCount)
        val price = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, price.findViewById<View>(R.id.tvValue).visibility)
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.arrow).visibility)
        assertEquals("Coins: 50", a.coins())
        // The history title and list stay hidden while there is no history.
        assertEquals(View.GONE, a.v(R.id.list_title).visibility)
        assertEquals(View.GONE, a.v(R.id.list_recycler).visibility)

        val t0 = System.currentTimeMillis()
        a.tap(0) // equal balance is enough
        assertEquals("Reward redeemed!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, mur.coins)
        assertEquals("Coins: 0", a.coins())
        // Row 0 costs the whole 50 and sets ad-free to one day after the tap; the range brackets
        // the clock before and after the tap.
        assertTrue(mur.adFreeUntil in t0 + day..System.currentTimeMillis() + day)
        assertEquals(View.VISIBLE, a.v(R.id.list_title).visibility)
        // After one redemption, the history shows one entry.
        assertEquals(1, a.findViewById<RecyclerView>(R.id.list_recycler).adapter!!.itemCount)

        // Row 2 with no coins only shows a toast and leaves premiumUntil at 0.
        a.tap(2)
        assertEquals("Not enough coins!", ShadowToast.getTextOfLatestToast())
        assertEquals(0L, mur.premiumUntil)

        a.tap(3)
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun activePeriodIsExtendedExpiredRestartsFromNow() {
        // Rows 1 and 2 together cost exactly these 200 coins, which leaves 0.
        mur.addCoins(200)
        val end = System.currentTimeMillis() + 10 * 3_600_000L
        mur.adFreeUntil = end
        mur.premiumUntil = 1L
        val a = start().get()
        a.tap(1)
        // Ad-free is still active for ten hours, so row 1's three days are added to the old end,
        // not to now.
        assertEquals(end + 3 * day, mur.adFreeUntil)
        val t0 = System.currentTimeMillis()
        a.tap(2)
        // premiumUntil 1 is long past, so row 2's day counts from the tap.
        assertTrue(mur.premiumUntil in t0 + day..System.currentTimeMillis() + day)
        assertEquals(0, mur.coins)
    }

    @Test
    fun loadStopsAfterFourAttemptsAndTapRetries() {
        val a = start().get()
        idle()
        // With no ad served, loading stops after four failed tries, hides the progress bar and
        // shows the empty container as a retry target.
        assertEquals(4, fails())
        assertEquals(View.GONE, a.v(R.id.progressBar).visibility)
        assertEquals(View.VISIBLE, a.v(R.id.empty_container).visibility)
        // A tap shows progress again and runs four more tries, eight in all.
        a.v(R.id.empty_container).performClick()
        assertEquals(View.VISIBLE, a.v(R.id.progressBar).visibility)
        idle()
        assertEquals(8, fails())
        assertEquals(View.VISIBLE, a.v(R.id.empty_container).visibility)
    }

    @Test
    fun rewardAddedOnlyWhenEarned() {
        // Serves the next load with a reward of 7 coins.
        RewardedAd.serveNextLoad(7)
        val a = start().get()
        idle()
        assertEquals(0, fails())
        assertEquals(View.VISIBLE, a.v(R.id.empty_container).visibility)
        // A loaded ad adds nothing until it is shown.
        assertEquals(0, mur.coins)
        a.v(R.id.empty_container).performClick()
        // Tapping shows the ad, and its reward is credited at once.
        assertEquals(7, mur.coins)
        assertEquals("Coins: 7", a.coins())
        idle() // the dismissed ad starts a fresh load, which adds nothing
        // The follow-up load fails four times.
        assertEquals(4, fails())
        assertEquals(7, mur.coins)
    }

    @Test
    fun closesOnResumeForPremiumUser() {
        val c = start()
        assertFalse(c.get().isFinishing)
        // A premium user who comes back to the screen sees it finish on resume.
        PremiumStatus.markPurchased()
        c.pause().resume()
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun nonSkippableVideoFinishesOnFailureShowFailureAndClose() {
        // Reads Appodeal's private static callbacks to see what the screen registered.
        val f = Appodeal::class.java.getDeclaredField("nonSkippableVideoCallbacks").apply { isAccessible = true }
        // Runs create, start and resume directly.
        fun open() = Robolectric.buildActivity(NonSkippableVideActivity::class.java).create().start().resume()
        val c = open()
        val a = c.get()
        assertEquals(View.VISIBLE, a.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertFalse(a.isFinishing)
        // Draining the looper runs the load failure posted by initialize, which finishes the
        // screen.
        idle()
        assertTrue(a.isFinishing)
        c.pause().stop().destroy()
        // Destroying the screen clears its callbacks.
        assertNull(f.get(null))
        // Each of a show failure and a close, called straight on a freshly opened screen before
        // its posted failure runs, also finishes it.
        for (end in listOf<(NonSkippableVideoCallbacks) -> Unit>({ it.onNonSkippableVideoShowFailed() },
                { it.onNonSkippableVideoClosed(false) })) {
            val b = open()
            end(f.get(null) as NonSkippableVideoCallbacks)
            assertTrue(b.get().isFinishing)
            b.pause().stop().destroy()
        }
    }
}
