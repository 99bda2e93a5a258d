package app.appearance

/** The picker sheet open on the appearance screen. */
enum class AppearanceSheet { THEME, USER_BUBBLE, WALLPAPER, ACCENT }
