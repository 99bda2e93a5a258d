package app.palette

/** The companion of [VoicePackPalette]; the six palettes are its static fields. */
class VoicePalettesKt
