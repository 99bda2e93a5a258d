/*
 * Serializable backup record of one chat message; the property names serve unchanged as JSON keys.
 */
package com.veldafen.ai.presentation.settings

import kotlinx.serialization.Serializable

/**
 * role, text and timestamp have no default, so decoding requires them.
 */
@Serializable
data class MessageBackupItem(
    val chat_title: String? = null,
    val role: String,
    val text: String,
    val timestamp: Long,
    val model_id: String? = null,
    val attached_image_uri: String? = null,
    val generated_image_uri: String? = null,
    val file_uri: String? = null,
    val file_name: String? = null,
    val citation_label: String? = null,
    val citation_url: String? = null,
    val citation_text: String? = null,
    val video_uri: String? = null
)
