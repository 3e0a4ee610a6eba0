package coins

/** One line of the coin history: what happened, how many coins it moved, and when (epoch millis). */
data class CoinHistoryEntry(val text: String, val coins: Int, val time: Long)
