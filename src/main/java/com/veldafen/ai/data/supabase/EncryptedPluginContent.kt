/*
 * Serializable plugin definition; explicit SerialName values fix the JSON keys, so renaming
 * properties keeps the wire format, and both contracts decode to null when absent.
 */
package com.veldafen.ai.data.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class EncryptedPluginContent(
    @SerialName("name") val name: String,
    @SerialName("description") val description: String,
    @SerialName("systemPrompt") val systemPrompt: String,
    @SerialName("inputContract") val inputContract: String? = null,
    @SerialName("outputContract") val outputContract: String? = null
)
