package app.animation

/** One feature line of an intro tip: its icon, a short title and a one-line description. */
data class FeatureIntroItem(val icon: Int, val title: String, val description: String)
