package com.veldafen.ai.data.diffusion.model

import android.os.Build

/**
 * Blank or null gives "". Otherwise trims, uppercases and drops one trailing "-" or "_" segment,
 * so " sm8550-ab " becomes "SM8550" while "SM8550P" stays as is.
 */
fun normalizeSoc(rawSoc: String?): String {
    if (rawSoc.isNullOrBlank()) return ""
    return rawSoc.trim().uppercase()
        .replace(Regex("[-_][A-Z0-9]+$"), "")
}

/**
 * SOC_MODEL exists only from Android S. A blank or failing read falls back to HARDWARE, then
 * "CPU".
 */
fun getDeviceSoc(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    runCatching { Build.SOC_MODEL }.getOrNull()?.takeIf { it.isNotBlank() } ?: Build.HARDWARE ?: "CPU"
} else {
    Build.HARDWARE ?: "CPU"
}

/**
 * Keys are uppercase and have no "-" or "_" segment, the same form normalizeSoc returns.
 */
val chipsetModelSuffixes = mapOf(
    // Chipsets served by the "8gen1" model variant
    "SM8475" to "8gen1", "SM8450" to "8gen1",
    "SM7475" to "8gen1", "SM7450" to "8gen1",

    // Chipsets served by the "8gen2" model variant
    "SM8550" to "8gen2", "SM8550P" to "8gen2",
    "QCS8550" to "8gen2", "QCM8550" to "8gen2",
    "SM8650" to "8gen2", "SM8650P" to "8gen2",
    "SM8635" to "8gen2", "SM7675" to "8gen2", "SM7550" to "8gen2",
    "SM8750" to "8gen2", "SM8750P" to "8gen2",
    "SM8850" to "8gen2", "SM8850P" to "8gen2", "SM8735" to "8gen2", "SM8845" to "8gen2",

    // Chipsets served by the "min" model variant
    "SM8350" to "min",
    "SM8250" to "min",
    "SM7325" to "min",
    "SM7315" to "min",

    // Snapdragon X series chipsets, served by the "8gen2" model variant
    "X1E80100" to "8gen2", "X1E78100" to "8gen2",
    "X1P64100" to "8gen2", "X1P42100" to "8gen2"
)
