package model

/** One question of the premium screen's FAQ with its answer. */
data class FaqItem(val question: String, val answer: String)
