/*
 * Stores the premium flag as the int 1 under one preferences key. isPremium and isPurchased read
 * it, onPurchased and markPurchased write it, and nothing here clears it.
 */
package premium

import app.App

/**
 * Whether the user owns premium. It is set only from a purchase result and kept in preferences.
 */
object PremiumStatus {
    private const val KEY = "premium.purchased"

    val instance: PremiumStatus
        get() = this

    fun isPremium(): Boolean = isPurchased()

    /**
     * Any value other than 1, including the default 0, reads as not purchased.
     */
    fun isPurchased(): Boolean = App.pref().getInt(KEY) == 1

    fun onPurchased() = markPurchased()

    fun markPurchased() {
        App.pref().putInt(KEY, 1)
    }
}
