package app.appearance

/** The saved theme choice: follow the system, or force light or dark. */
enum class AppThemeMode { SYSTEM, LIGHT, DARK }
