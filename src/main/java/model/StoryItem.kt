package model

/** One user review: its text, the reviewer's name and the reviewer's picture. */
data class StoryItem(val text: String, val reviewer: String, val drawableRes: Int)
