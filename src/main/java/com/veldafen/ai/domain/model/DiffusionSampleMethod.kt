/*
 * Pairs each sampler with a label and an integer nativeId. fromName matches constant names
 * ignoring case ("ddim" gives DDIM) and returns EULER_A for anything else, including display names
 * such as "DPM++ 2M".
 */
package com.veldafen.ai.domain.model

enum class DiffusionSampleMethod(val displayName: String, val nativeId: Int) {
    EULER_A("Euler Ancestral", 0),
    EULER("Euler", 1),
    LCM("LCM (Fast 4-Step)", 2),
    DPM_PLUS_PLUS_2M("DPM++ 2M", 3),
    DPM_PLUS_PLUS_2M_KARRAS("DPM++ 2M Karras", 4),
    DPM_PLUS_PLUS_SDE_KARRAS("DPM++ SDE Karras", 5),
    DDIM("DDIM", 6);

    companion object {
        fun fromName(name: String): DiffusionSampleMethod {
            return entries.find { it.name.equals(name, ignoreCase = true) } ?: EULER_A
        }
    }
}
