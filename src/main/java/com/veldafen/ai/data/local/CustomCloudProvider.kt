/*
 * Immutable record of a user-added cloud endpoint; any instance built without an explicit id gets
 * a fresh random UUID.
 */
package com.veldafen.ai.data.local

import java.util.UUID

data class CustomCloudProvider(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "Custom Provider",
    val baseUrl: String = "",
    val apiKey: String = "",
    val models: List<String> = emptyList(),
    val isVerified: Boolean = false
)
