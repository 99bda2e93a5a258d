package app.chat.ui

// An opener candidate together with its index
data class Candidate(val opener: String, val index: Int)
