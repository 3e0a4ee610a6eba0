/*
 * Stores the coin balance, a JSON history of spends and two expiry times in SharedPreferences,
 * reading each value from the preferences on every access. spendCoins checks the balance, appends
 * a history entry and writes both in one apply. The expiry times are compared with the current
 * clock to decide whether the ad-free or the premium period is running.
 */
package coins

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's coin balance, the coin history and the periods bought with coins, all kept in the
 * private preferences file "rewards". The app holds one instance.
 */
class UserRewardManager(context: Context) {

    /**
     * The application context keeps the preferences from holding on to a screen, and MODE_PRIVATE
     * limits the file to this app.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Current balance, never below 0. */
    val coins: Int
        get() = prefs.getInt(KEY_COINS, 0)

    /** Every recorded spend, newest first. */
    val rewardHistory: List<CoinHistoryEntry>
        get() {
            // Spends are appended, so the stored order is oldest first, and iterating from the
            // last index gives newest first. Stored [A, B, C] is returned as [C, B, A].
            val array = JSONArray(prefs.getString(KEY_HISTORY, "[]"))
            return (array.length() - 1 downTo 0).map { i ->
                val item = array.getJSONObject(i)
                CoinHistoryEntry(item.getString(JSON_TEXT), item.getInt(JSON_COINS), item.getLong(JSON_TIME))
            }
        }

    /** End of the ad-free period in epoch millis; 0 if none was ever bought. */
    var adFreeUntil: Long
        get() = prefs.getLong(KEY_AD_FREE_UNTIL, 0L)
        set(value) = prefs.edit().putLong(KEY_AD_FREE_UNTIL, value).apply()

    /** End of the premium period in epoch millis; 0 if none was ever bought. */
    var premiumUntil: Long
        get() = prefs.getLong(KEY_PREMIUM_UNTIL, 0L)
        set(value) = prefs.edit().putLong(KEY_PREMIUM_UNTIL, value).apply()

    @Synchronized
    fun addCoins(amount: Int) {
        // Runs under the same instance lock as spendCoins, so calls on the one shared instance do
        // not lose each other's update. apply writes to disk later but updates the in-memory value
        // at once.
        prefs.edit().putInt(KEY_COINS, coins + amount).apply()
    }

    /**
     * Takes [amount] coins and records "Spent N coins" with the current time in the history.
     * Spending 0 changes nothing and records nothing. Throws IllegalArgumentException when the
     * balance is smaller than [amount], so callers check [coins] first.
     */
    @Synchronized
    fun spendCoins(amount: Int) {
        // The balance is read once, so the check and the write use the same number.
        val balance = coins
        // A balance of 40 with an amount of 50 fails here before anything is written. A balance of
        // 120 with an amount of 50 leaves 70.
        require(balance >= amount) { "Not enough coins: $balance, needed $amount" }
        if (amount == 0) return
        val history = JSONArray(prefs.getString(KEY_HISTORY, "[]"))
        history.put(
            JSONObject()
                .put(JSON_TEXT, "Spent $amount coins")
                .put(JSON_COINS, amount)
                .put(JSON_TIME, System.currentTimeMillis())
        )
        // The balance and the history go through one editor, so they are applied together.
        prefs.edit()
            .putInt(KEY_COINS, balance - amount)
            .putString(KEY_HISTORY, history.toString())
            .apply()
    }

    /**
     * A stored 0 lies in the past, so this is false when no period was ever bought.
     */
    fun isAdFreeActive(): Boolean = System.currentTimeMillis() < adFreeUntil

    fun isPremiumActive(): Boolean = System.currentTimeMillis() < premiumUntil

    /** True while a premium period bought with coins is running. */
    fun hasReward(): Boolean = isPremiumActive()

    private companion object {
        const val PREFS_NAME = "rewards"
        const val KEY_COINS = "coins"
        const val KEY_HISTORY = "history"
        const val KEY_AD_FREE_UNTIL = "ad_free_until"
        const val KEY_PREMIUM_UNTIL = "premium_until"
        const val JSON_TEXT = "text"
        const val JSON_COINS = "coins"
        const val JSON_TIME = "time"
    }
}
