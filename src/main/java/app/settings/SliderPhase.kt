package app.settings

/** The steps CloudSettingsMappers' step transition compares by their order (its only use). */
enum class SliderPhase
